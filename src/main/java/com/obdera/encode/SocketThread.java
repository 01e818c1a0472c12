/*
 * Runs a proxy on a background thread. The setters pick the mode and address, and startProxy
 * spawns a worker that calls Encode.startHProxyOnLine or startHProxyOnLocal according to the
 * online flag. stop calls Encode.stopHProxy and interrupts that worker.
 */
package com.obdera.encode;

import android.content.Context;
import android.util.Log;

public class SocketThread implements Runnable{

	/**
	 * Chooses the address run passes on: true uses onlineAddress, and false (the default) uses
	 * localAddress.
	 */
	private boolean online=false;
	private String localAddress="";
	private String onlineAddress;
	private boolean bool=true;
	private Thread worker;
	@SuppressWarnings("unused")
	private Context context;
	public SocketThread(Context context){
		this.context=context;
	}
	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}
	public void setOnlineAddress(String onlineAddress) {
		this.onlineAddress = onlineAddress;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	/**
	 * The setters must be called before this, because run reads them on the new thread. Each call
	 * replaces worker, so stop interrupts only the latest thread.
	 */
	public void startProxy(){
		bool=true;
		worker=new Thread(this);
		worker.start();
	}
	/**
	 * Sets the flag and stops the proxy, then interrupts the worker started by startProxy.
	 */
	public void stop(){
		bool=false;
		Encode.stopHProxy();
		Log.d("thread", "stopHProxy");
		if(worker!=null){
			worker.interrupt();
		}
	}
	public void run() {
		Log.d("thread", "proxy Start");
		if(online){
			Encode.startHProxyOnLine(onlineAddress);
		}else{
			Encode.startHProxyOnLocal(localAddress);
		}
		// The one-second sleep only delays the "proxy stop" log. An interrupt from stop during it
		// is caught and printed.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("thread", "proxy stop");
	}

}
