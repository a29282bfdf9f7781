/*
 * Starts an external executable from a background thread launched by main, printing the stack
 * trace if launching fails.
 */
package com.telbevio.tdc.bootstrap.processwrapper;

import java.io.IOException;

public class Test {
	static boolean isProcessExit = false;

	public static void main(String[] args) {
		
		new Thread() {
			public void run() {
				try {
					// The returned process handle is discarded, so nothing here waits for or stops
					// the launched program.
					Runtime.getRuntime().exec("taskbarshow.exe");
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	private void destroy() {
		isProcessExit = true;
	}

}
