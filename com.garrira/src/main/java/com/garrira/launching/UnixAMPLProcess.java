/*
 * Runs AMPL on Unix-like systems and interrupts it by sending SIGINT to its process group through
 * the C library. Before the process starts, "ampl -v" is run to read an eight-digit version. If
 * that version is 20110906 or later, "-g" is added so AMPL runs in its own process group.
 * Interrupting is enabled only when "-g" was added and the first prompt has been seen.
 */
package com.garrira.launching;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Scanner;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

/**
 * Starts an AMPL process with the necessary options and terminates such a
 * launch by sending SIGINT to its process group.
 */
class UnixAMPLProcess extends AMPLProcess {
	private static final int SIGINT = 2;

	private volatile boolean canInterrupt;

	private static int getAMPLVersion(String amplPath) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(amplPath, "-v");
		pb.redirectErrorStream(true);
		Process p = pb.start();
		p.getOutputStream().close();
		Scanner scanner = new Scanner(p.getInputStream());
		try {
			// Searches only the first output line for text ending in eight digits and parses those
			// digits; output ending in "20120101" gives 20120101, and no match gives 0, which
			// leaves "-g" off.
			String s = scanner.findInLine(".*\\d{8}");
			return s != null ? Integer.parseInt(s.substring(s.length() - 8)) : 0;
		} finally {
			scanner.close();
		}
	}

	private static interface CLibrary extends Library {
		CLibrary INSTANCE = Native.loadLibrary("c", CLibrary.class);

		int getpgid(int pid);

		int killpg(int pgid, int sig);
	}

	private int getPID() {
		Process p = getSystemProcess();
		if (p == null) {
			return -1;
		}
		Field f;
		try {
			// The process ID is read from the JDK process object's private "pid" field by
			// reflection.
			f = p.getClass().getDeclaredField("pid");
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
		f.setAccessible(true);
		try {
			return (Integer) f.get(p);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean addOptions(ProcessBuilder pb) throws IOException {
		int amplVersion = getAMPLVersion(pb.command().get(0));
		if (amplVersion >= 20110906) {
			// Be in a process group different from the Eclipse and JVM ones.
			pb.command().add(1, "-g");
			return true;
		}
		return false;
	}

	private UnixAMPLProcess(ILaunch launch, ProcessBuilder pb, String name,
			boolean canInterrupt) throws IOException {
		// The process starts only after addOptions has run, because the delegating constructor
		// evaluates it as an argument first.
		super(launch, pb.start(), name);

		if (!canInterrupt) {
			return;
		}

		// Only allow interrupting once the first prompt has appeared.
		getStreamsProxy().getOutputStreamMonitor()
				.addListener(new IStreamListener() {
					public void streamAppended(String text,
							IStreamMonitor monitor) {
						// Only a chunk that is exactly the prompt enables interrupting; the
						// listener then removes itself.
						if (text.equals(PROMPT)) {
							UnixAMPLProcess.this.canInterrupt = true;
							monitor.removeListener(this);
						}
					}
				});
	}

	UnixAMPLProcess(ILaunch launch, ProcessBuilder pb, String name)
			throws IOException {
		this(launch, pb, name, addOptions(pb));
	}

	@Override
	public boolean canTerminate() {
		return canInterrupt;
	}

	@Override
	public void terminate() {
		if (!canInterrupt) {
			return;
		}
		int pgid = CLibrary.INSTANCE.getpgid(getPID());
		// A failed getpgid, or a PID of -1, gives -1, and then no signal is sent.
		if (pgid == -1) {
			return;
		}
		CLibrary.INSTANCE.killpg(pgid, SIGINT);
	}
}
