package cn.renleren;

public class ConnectThread extends Thread{
	
	AdView adView;
	boolean flag;
	
	public ConnectThread(AdView adView) {
		this.adView = adView;		
	}
	
	@Override
	public void run() {
		super.run();
		while(flag){
			if(adView.havaInternet()){
				if(!adView.frist){
					adView.kact();
				}
				adView.loadJs();
			}
			try {
				Thread.sleep(adView.threadTime*1000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}

}
