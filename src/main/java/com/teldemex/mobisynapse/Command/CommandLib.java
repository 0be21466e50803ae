/*
 * Holds the service and method names for desktop file calls, meant for the method attribute that
 * CommandFactory builds.
 */
package com.teldemex.mobisynapse.Command;

/**command name lib**/
public class CommandLib {
	public static final String SERVICE_DMFILE = "Teldemex.DesktopManager.Framework.Service.DMFileService";
	public static final String METHOD_GET_DMFILE_LIST = "GetLocalDMFiles";
	public static final String METHOD_DEL_DMFILE = "DeleteLocalFile";
}
