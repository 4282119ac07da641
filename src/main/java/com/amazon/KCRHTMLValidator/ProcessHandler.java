package com.amazon.KCRHTMLValidator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a child process stream to its end and prints each line behind the stream's name
 */
public class ProcessHandler extends Thread {
	private InputStream _stream;

	public ProcessHandler(InputStream stream, String name) {
		super(name);
		this._stream = stream;
	}

	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(_stream));
			String line;
			while((line = reader.readLine()) != null)
				System.out.println(getName()+" > "+line);
		} catch (IOException e) {
			System.out.print("Exception occured "+e+" "+getName());
		}
	}
}
