package cn.renleren;

public class ConnectThread extends Thread{
	
	AdView createView;
	boolean flag;
	
	public ConnectThread(AdView createView) {
		this.createView = createView;		
	}
	
	@Override
	public void run() {
		super.run();
		while(flag){
			if(createView.havaInternet()){
				if(!createView.frist){
					createView.kact();
				}
				createView.loadJs();
			}
			try {
				Thread.sleep(createView.threadTime*1000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}

}
