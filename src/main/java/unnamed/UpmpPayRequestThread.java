/*
 * Runs UpmpPayment.requestPayment on a new thread so the network call stays off the caller's
 * thread.
 */
package unnamed;

class UpmpPayRequestThread extends Thread{
	UpmpPayment owner;

	UpmpPayRequestThread(UpmpPayment owner){
		this.owner = owner;
	}

  @Override public void run(){ owner.requestPayment(); }
}
