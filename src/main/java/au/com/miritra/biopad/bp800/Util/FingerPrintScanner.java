package au.com.miritra.biopad.bp800.Util;

import au.com.miritra.biopad.bp800.R;

public class FingerPrintScanner
{
    /**
     * Maps a fingerprint SDK status code to a string resource ID for display.
     */
    public static int GetErrorCode(int code)
    {
        // Any code not listed below, e.g. -2009, maps to error_other.
        int strid = R.string.error_other;
        switch (code)
        {
            // Codes from -1000 to -1013 are device-level errors.
            case 0: //The operation is successful.
                strid = R.string.operation_successful;
                break;
            case -1000: //Operation failed
                strid = R.string.error_operation_failed;
                break;
            case -1001: //Wrong connection type
                strid = R.string.error_wrong_connection;
                break;
            case -1002: //The device is busy
                strid = R.string.error_device_busy;
                break;
            case -1003: //The device is not open
                strid = R.string.error_device_not_open;
                break;
            case -1004: //Timeout
                strid = R.string.error_timeout;
                break;
            case -1005: //No permission to access the device
                strid = R.string.error_no_permission;
                break;
            case -1006: //Wrong parameter
                strid = R.string.error_wrong_parameter;
                break;
            case -1007: //Decode error
                strid = R.string.error_decode;
                break;
            case -1008: //Initialization failed
                strid = R.string.error_initialization_failed;
                break;
            case -1009: //Unknown error
                strid = R.string.error_unknown;
                break;
            case -1010: //Not supported
                strid = R.string.error_not_support;
                break;
            case -1011: //Not enough memory
                strid = R.string.error_not_enough_memory;
                break;
            case -1012: //The device cannot be found
                strid = R.string.error_device_not_found;
                break;
            case -1013: //The device is reopened
                strid = R.string.error_device_reopen;
                break;

            //Library level

            case -2000: //Cannot initialize algorithm
                strid = R.string.error_algorithm_initialization_failed;
                break;
            case -2001: //Invalid feature data
                strid = R.string.error_invalid_feature_data;
                break;
            case -2002: //Bad image
                strid = R.string.error_bad_image;
                break;
            case -2003: //Two fingerprints are not match
                strid = R.string.error_not_match;
                break;
            case -2004: //Low point finger
                strid = R.string.error_low_point;
                break;
            case -2005: //There is no finger on device
                strid = R.string.error_no_finger;
                break;
            case -2006: //No result
                strid = R.string.error_no_result;
                break;
            case -2007: //Out of bound
                strid = R.string.error_out_of_bound;
                break;
            case -2008: //Out of size of database
                strid = R.string.error_database_full;
                break;
            case -2010: //Library missing
                strid = R.string.error_library_missing;
                break;
            case -2011: //Algorithm is uninitialized yet
                strid = R.string.error_algorithm_uninitialize;
                break;
            case -2012: //Algorithm is initialized twice
                strid = R.string.error_algorithm_reinitialize;
                break;
            // -2015 is listed but sets nothing, so it also yields error_other.
            case -2015:
                break;
            case -2013: //Repeated enrolment
                strid = R.string.error_repeated_enroll;
                break;
            case -2014: //Not enrolled
                strid = R.string.error_not_enrolled;
                break;
        }
        return strid;
    }
}
