package unnamed;

class UpmpPayRequestThread extends Thread{
	UpmpPayPlugin owner;

	UpmpPayRequestThread(UpmpPayPlugin owner){
		this.owner = owner;
	}

  @Override public void run(){ owner.requestPayment(); }
}
