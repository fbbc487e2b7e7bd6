package com.talratia.tas;

/**
 * Helper interface for all TAS constants.
 */
public interface tasConstants {
  
    /* Result codes. */

    int TAS_RESULT_SUCCESS                          = 0;  /* Operation succeeded.            */
    /**
     * Success is 0 and every failure is negative, so result < 0 means failure. The codes run from
     * -1 to -15 without gaps, so a table indexed by -code needs 16 slots.
     */
    int TAS_RESULT_GENERAL_ERROR                    = -1; /* General (not specified) error.  */
    int TAS_RESULT_INTERNAL_ERROR                   = -2; /* Internal error.                 */
    int TAS_RESULT_WRONG_ARGUMENTS                  = -3; /* Wrong arguments.                */
    int TAS_RESULT_DRA_ITEM_NOT_FOUND               = -4;  /* DRA item not found.            */
    int TAS_RESULT_NO_POLLING                       = -5;  /* No polling.                    */
    int TAS_RESULT_TIMEOUT                          = -6;  /* Timed out during operation.    */
    /**
     * NOT_INITIALIZED (-7) and ALREADY_INITIALIZED (-9) are separate codes, so a caller can tell
     * the two states apart.
     */
    int TAS_RESULT_NOT_INITIALIZED                  = -7;  /* Not initialized.               */
    int TAS_RESULT_UNAUTHORIZED                     = -8;  /* Operation is not authorized.   */
    int TAS_RESULT_ALREADY_INITIALIZED              = -9;  /* Already initialized.           */
    int TAS_RESULT_ARCH_NOT_SUPPORTED               = -10; /* Architecture not supported.    */
    int TAS_RESULT_INTERNAL_EXCEPTION               = -11;  /* Internal exception occurred. */
    int TAS_RESULT_INCORRECT_SETUP                  = -12; /* Incorrect setup. */
    int TAS_RESULT_INSUFFICIENT_PERMISSIONS         = -13; /* Insufficient permissions. */
    int TAS_RESULT_MISSING_PERMISSIONS_IN_FOLDER    = -14; /* Missing permissions in a folder. */
    int TAS_RESULT_DISABLED_BY_CONFIGURATION        = -15; /* Disabled by configuration. */


    /* Data collection options. */

    /* No data collection options. */
    int TAS_DRA_NO_OPT                              = 0x00;

    /* Force recalculation of data collection items. */
    int TAS_DRA_FORCE_RECALC                        = 0x01;

    /* Fast recalculation of data collection items. */
    int TAS_DRA_FAST_RECALC                         = 0x02;


    /* Initialization options. */

    /* No optional initialization. */
    int TAS_INIT_NO_OPT                             = 0x00;

    /* Do not perform background operations automatically. */
    int TAS_INIT_MANUAL_BG_OPS                      = 0x02;

    /* Delay background operations. */
    int TAS_INIT_DELAYED_BG_OPS                     = 0x04;

    /* Suppress logs. */
    int TAS_INIT_SUPPRESS_LOGS                      = 0x08;

    /* Avoid uploads over mobile data. */
    int TAS_INIT_AVOID_UPLOAD_IN_MOBILE_DATA        = 0x10;

    /* Extra DRA data. */
    int TAS_INIT_EXTRA_DRA_DATA                     = 0x20;

    /* No service connection. */
    int TAS_INIT_NO_SERVICE						    = 0x40;
}
