/*
 * Runs QyPayment.requestPayment on a new thread so that the network call stays off the caller's
 * thread.
 */
package unnamed;

class QyPayRequestThread extends Thread{
  QyPayment owner;

  QyPayRequestThread(QyPayment owner){
    this.owner = owner;
  }

  @Override public void run(){ owner.requestPayment(); }
}
