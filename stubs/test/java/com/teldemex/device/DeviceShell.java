package com.teldemex.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.teldemex.mobisynapse.util.CMDExecute;

/**
 * Stand-in for the device's shell commands (such as /system/bin/pm install x.apk) that
 * mobisynapse/util/CMDExecute runs: the host has no /system/bin/pm, so this Robolectric shadow of
 * CMDExecute.run keeps each command and answers as pm does when it has installed a package.
 * Use with @Config(shadows = DeviceShell.class).
 */
@Implements(CMDExecute.class)
public class DeviceShell {
	private static final List<String> commands = new ArrayList<String>();

	@Implementation
	public String run(String[] cmd, String workDir) {
		commands.add(String.join(" ", Arrays.asList(cmd)));
		return "Success\n";
	}

	/** The commands run so far, each as its words joined by spaces. */
	public static List<String> getCommands() {
		return commands;
	}

	@Resetter
	public static void reset() {
		commands.clear();
	}
}
