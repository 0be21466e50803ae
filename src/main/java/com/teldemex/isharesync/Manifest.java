package com.teldemex.isharesync;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission names are matched as exact strings. The last one sits under the mobisynapse
     * namespace, not isharesync.
     */
    public static final class permission {
        public static final String READ_MOFFICE="com.teldemex.isharesync.permission.READ_MOFFICE";
        public static final String WRITE_MOFFICE="com.teldemex.isharesync.permission.WRITE_MOFFICE";
        public static final String CONNECTION_STATUS_PERMISSION="com.teldemex.mobisynapse.CONNECTION_STATUS_PERMISSION";
    }
    public static final class permission_group {
        public static final String MOFFICE="com.teldemex.isharesync.permission.MOFFICE";
    }
}
