/*
 * Starts the logcat command in the constructor. A new background thread reads its output line by
 * line and passes each line to the listener, if one is set, until the stream ends or a read fails.
 * Lines read before setListener are dropped.
 */
package com.bralevo.unified.commons;

import com.bralevo.unified.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatReader {

	private BufferedReader bufferedReader;
	
	private Listener listener;
	
	public LogcatReader() {
		try {
			// If exec fails, the error is logged and no thread starts, so the listener never
			// receives messages.
			final Process process = Runtime.getRuntime().exec("logcat");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			startReading();
		} catch (IOException e) {
			Logger.e(e);
		}
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	private void startReading() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (true) {
					try {
						final String log = bufferedReader.readLine();
						// A null line means logcat's output has ended, which ends the thread.
						if (log == null)
							break;
						if (listener != null)
							listener.onMessage(log);
						
					} catch (IOException e) {
						Logger.e(e);
						break;
					}
				}
			}
		}).start();
	}
	
	public interface Listener {
		void onMessage(String message);
	}
}
