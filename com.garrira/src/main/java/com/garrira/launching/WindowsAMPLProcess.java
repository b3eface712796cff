/*
 * Runs AMPL on Windows and interrupts it through a loopback socket instead of a signal. The port
 * of a listening socket is passed in the AMPLSIG_PORT environment variable. Once the process has
 * started, a background thread accepts one connection, and each interrupt then writes "SIGINT" on
 * it. After starting, a "load" command for amplsig.dll matching the JVM's bitness is written to
 * AMPL. stop closes the sockets after the base stop, even if that fails.
 */
package com.garrira.launching;

import com.garrira.Log;
import com.sun.jna.Platform;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;

import sampl.Util;

/**
 * Starts an AMPL process with the necessary options and opens a local
 * socket through which it is signalled.
 */
class WindowsAMPLProcess extends AMPLProcess {
	private static class Signaller implements Runnable {
		private ServerSocket serverSocket;
		private Socket socket;
		/**
		 * Volatile because it is set on the accepting thread and read by callers on others;
		 * non-null means AMPL has connected.
		 */
		private volatile Writer writer;

		Signaller() throws IOException {
			byte[] ipAddress = new byte[4];
			ipAddress[0] = 127;
			ipAddress[3] = 1;
			serverSocket = new ServerSocket(0, 1, InetAddress
					.getByAddress(ipAddress));
		}

		int port() {
			return serverSocket.getLocalPort();
		}

		void start() {
			new Thread(this).start();
		}

		/**
		 * Closing the server socket also makes a pending accept in run throw, which is then
		 * logged.
		 */
		void stop() {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
		}

		boolean canInterrupt() {
			return writer != null;
		}

		boolean interrupt() {
			if (writer == null) {
				return false;
			}
			try {
				writer.write("SIGINT\n");
				writer.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		public void run() {
			try {
				// Only one connection is accepted, and the thread ends after that.
				socket = serverSocket.accept();
				writer = new OutputStreamWriter(socket.getOutputStream());
			} catch (IOException e) {
				Log.log(e);
			}
		}
	}

	private static Process start(ProcessBuilder pb, Signaller s)
			throws IOException {
		int port = s.port();
		// Must be set before start so the child process inherits the port.
		pb.environment().put("AMPLSIG_PORT", Integer.toString(port));
		try {
			return pb.start();
		} catch (IOException e) {
			// No process will connect, so the listening socket is closed here.
			s.stop();
			throw e;
		}
	}

	private WindowsAMPLProcess(ILaunch launch, ProcessBuilder pb, String name,
			Signaller s) throws IOException {
		super(launch, start(pb, s), name);
		signaller = s;
		s.start();

		// Load amplsig.dll in proper bitness.
		File libdir = new File(launch.getAttribute(PLUGIN_DIR_ATTR), "lib");
		File archDir;
		// JNA reports the JVM's data model here, so the DLL matches the JVM, not the operating
		// system.
		if (Platform.is64Bit()) {
			archDir = new File(libdir, "win32-amd64");
		} else {
			archDir = new File(libdir, "win32-x86");
		}
		File amplsig = new File(archDir, "amplsig.dll");
		// Written without a newline, so AMPL reads it only when a later write ends the line.
		getStreamsProxy().write("load " + Util.quote(amplsig.toString()) + ";");
	}

	WindowsAMPLProcess(ILaunch launch, ProcessBuilder pb, String name)
			throws IOException {
		this(launch, pb, name, new Signaller());
	}

	@Override
	public boolean canTerminate() {
		return signaller.canInterrupt();
	}

	@Override
	public void terminate() {
		signaller.interrupt();
	}

	@Override
	public void stop() throws DebugException {
		try {
			// The finally block closes the signalling sockets even when the base stop throws.
			super.stop();
		} finally {
			signaller.stop();
		}
	}

	private Signaller signaller;
}
