package unnamed;

class QyPayRequestThread extends Thread{
  QyPayPlugin owner;

  QyPayRequestThread(QyPayPlugin owner){
    this.owner = owner;
  }

  @Override public void run(){ owner.requestPayment(); }
}
