/*
 * Wraps the TasNative risk library around one lazily created shared instance that holds mode,
 * verbosity and force-recalc flags plus a lastError string. Native calls return integer codes,
 * where 0 means success. calcRiskScore2 is the entry point: it forces a recalculation or waits on
 * background operations, depending on forceRecalc and mode. It then reads the "malware.any" item
 * through recalcDraIfNeeded2 and has collectRiskItems append one description per risk item, with
 * removal cookies for "malware.any". Most failures are recorded in lastError and turned into a
 * null result rather than thrown, and native objects obtained through TAS_OBJECT_REF are released
 * after use.
 */
package app.risk.talratia;

import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_INT_REF;
import com.talratia.tas.TAS_LONG_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_OBJECT_REF;
import com.talratia.tas.TAS_STRING_REF;
import com.talratia.tas.TAS_VERSION_INFO;
import com.talratia.tas.TasNative;

import app.res.Analytics;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/// Support class to work with Talratia

public class TalratiaManager {
  /**
   * calcRiskScore2 treats only MANUAL specially; AUTONOMOUS and AUTONOMOUS_WITH_SERVICE both take
   * the autonomous branch.
   */
  public enum RiskCalcMode { MANUAL, AUTONOMOUS, AUTONOMOUS_WITH_SERVICE };

  /**
   * Printed in hex by getSupportInfo, for example 10 becomes "A".
   */
  public static int initFlags = 0;

  public static TalratiaManager instance = null;

  public boolean initRequested = false;
  public boolean initialized = false;
  /**
   * When true, calcRiskScore2 ignores mode and takes the force-recalc branch.
   */
  public boolean forceRecalc = false;
  public RiskCalcMode mode;
  /**
   * Adds progress lines to result lists and switches describeItem to the long format.
   */
  public boolean verbose;

  /**
   * Null means no error; getLastError substitutes "No error".
   */
  public String lastError = null;

  /**
   * Created on first call; later calls return the same object.
   */
  public static TalratiaManager getInstance() {
    if (null == instance) {
      instance = new TalratiaManager();
    }
    return instance;
  }

  public boolean isReady() { return initialized; }

  public final void release(TAS_OBJECT tasObject) {
    // A null object passes handle 0 to the native call.
    TasNative.d(tasObject == null ? 0 : tasObject.getNativeHandle());
  }

  public String getLastError() {
    return lastError == null ? "No error" : lastError;
  }

  /**
   * Returns formatted version, build, configuration, device key and flag lines; returns null if a
   * native call fails, and the list gathered so far if an exception is thrown.
   */
  public List<String> getSupportInfo() {
    String runningOp = "";
    ArrayList<String> supportInfo = new ArrayList<>();
    try {
      TAS_VERSION_INFO versionInfo = new TAS_VERSION_INFO();
      runningOp = "TasGetCurrentVersion()";
      // Fills versionInfo; a non-zero code ends the method with null.
      int tasRetCode = TasNative.g(TAS_VERSION_INFO.getHandle(versionInfo), versionInfo);
      String msg = "genSupportInfo() - After calling TasGetCurrentVersion; retCode: " + tasRetCode;
      if (tasRetCode != 0) {
        lastError = "TasObGetCollectionObjectPropertyItem() failed; retCode: " + tasRetCode;
        return null;
      }
      // With major 3 and minor 7 this yields "Version: 03.07".
      supportInfo.add(String.format("Version: %02d.%02d", versionInfo.getMajor(), versionInfo.getMinor()));
      supportInfo.add(String.format("Build: %03d ApiLevel: %03d", versionInfo.getBuild(), versionInfo.getApiLevel()));
      supportInfo.add(String.format("Lib's Conf. number: %-5d", versionInfo.getConfVer()));
      // Each %1$t conversion reuses the same date argument, producing year-month-day time with
      // milliseconds.
      supportInfo.add(String.format("Lib's Conf. date:\n%1$tY-%1$tB-%1$td %1$tH:%1$tM:%1$tS.%1$tL",
              versionInfo.getConfLastUpdated()));

      TAS_STRING_REF deviceKey = new TAS_STRING_REF();
      TAS_LONG_REF deviceKeyLength = new TAS_LONG_REF();
      runningOp = "TasGetDeviceKey() - getting DK's length";
      // First pass with a null string only fills the length.
      tasRetCode = Analytics.tasGetStringAndLength(null, deviceKeyLength);
      if (tasRetCode != 0) {
        lastError = "TasGetDeviceKey() failed; retCode: " + tasRetCode;
        return null;
      }
      runningOp = "TasGetDeviceKey() - getting the DK";
      // Second pass reads the key itself, using the length from the first pass.
      tasRetCode = Analytics.tasGetStringAndLength(deviceKey, deviceKeyLength);
      if (tasRetCode == 0) {
        supportInfo.add(String.format("Device Key: %s", deviceKey.get_value()));
        supportInfo.add(String.format("Initialization Flags: %X", initFlags));
        for (String line : supportInfo) {
        }
        return supportInfo;
      }
      // Reached only when the second key read fails; control then falls through to the null
      // return.
      lastError = "TasGetDeviceKey() failed; retCode: " + tasRetCode;
    } catch (Exception e) {
      // Unlike the native-failure paths, an exception returns the partial list instead of null.
      lastError = String.format("getMalwareAppNames() - Exception while calling %s; %s", runningOp, e.getMessage());
      e.printStackTrace();
      return supportInfo;
    } finally {
      String error = lastError;
    }
    return null;
  }

  /**
   * Retrieves the payload to be sent to Talratia Pinpoint
   */
  public byte[] createPinpointPayload(String talratiaApiKey, String userId) {
    // Stays null on every early failure, so callers get a payload only when the session, user id
    // and both reads succeed and the length is non-zero.
    byte [] blob = null;
    TAS_OBJECT_REF tasObjRef = new TAS_OBJECT_REF();
    // Creates the session object in tasObjRef; on failure there is nothing to release yet.
    int tasRetCode = TasNative.a(tasObjRef.getHandles(), talratiaApiKey);
    if(tasRetCode != 0) {
      String errMsg = "TasTestPinpoint - TasAtoCreateSession() failed; error code: " + tasRetCode;
      return blob;
    }

    // Sets the user id on the session, passing handle 0 if no object came back.
    tasRetCode = TasNative.a(tasObjRef.get_value() == null ? 0 : tasObjRef.get_value().getNativeHandle(), userId);
    if(tasRetCode != 0) {
      String errMsg = "TasTestPinpoint - TasAtoSetUserId() failed; error code: " + tasRetCode;
      release(tasObjRef.get_value()) ;
      return blob;
    }

    TAS_LONG_REF lengthContainer = new TAS_LONG_REF();
    // Length query: the null buffer means only lengthContainer is filled.
    tasRetCode = Analytics.tasReadBytes(tasObjRef.get_value(), null, lengthContainer);
    if(tasRetCode != 0) {
      String errMsg = "TasTestPinpoint - TasAtoGetCommunicationPayload(Get Length) failed; error code: " + tasRetCode;
      release(tasObjRef.get_value()) ;
      return blob;
    }

    // An empty payload releases the session and yields null.
    if (lengthContainer.get_value() == 0) {
      release(tasObjRef.get_value()) ;
      return blob;
    }

    String msg = "TasTestPinpoint - TasAtoGetCommunicationPayload() returned size: " + lengthContainer.get_value();
    // The long length is narrowed to int for the array size.
    blob = new byte[(int) lengthContainer.get_value()];

    // Second read fills the buffer allocated from the reported length.
    tasRetCode = Analytics.tasReadBytes(tasObjRef.get_value(), blob, lengthContainer);
    if(tasRetCode != 0) {
      String errMsg = "TasTestPinpoint - TasAtoGetCommunicationPayload(Get Blob) failed; error code: " + tasRetCode;
      release(tasObjRef.get_value()) ;
      return null;
    }
    // After creation succeeds, the session is released on every return path.
    release(tasObjRef.get_value()) ;
    return blob;
  }

  /**
   * Lets the checked Exception thrown below escape without a throws clause; both calcRiskScore2
   * branches that call this catch Exception.
   */
  @SneakyThrows
  public final void recalcDraIfNeeded2(final ArrayList<String> queryResult) {
    int tasRetCode;
    String msg;
    String errMsg;
    // 60000 ms, used to turn elapsed milliseconds into minutes.
    long MILLIS_PER_MINUTE = 1000 * 60;

    TAS_OBJECT_REF tasObjRef = new TAS_OBJECT_REF();
    // Obtains the assessment object; a failure throws before anything needs releasing.
    tasRetCode = TasNative.a(tasObjRef.getHandles());
    if (tasRetCode != 0) {
      errMsg = "recalcDraIfNeeded() - TasDraGetRiskAssessment() failed; retCode: " + tasRetCode;
      throw new Exception(errMsg);
    }

    TAS_DRA_ITEM_INFO lastCalcInfo = new TAS_DRA_ITEM_INFO();
    // Looks up the "malware.any" item, with handle 0 if no object was returned.
    tasRetCode = TasNative.a(tasObjRef.get_value() == null ? 0 : tasObjRef.get_value().getNativeHandle(),
            "malware.any",
            TAS_DRA_ITEM_INFO.getHandle(lastCalcInfo), lastCalcInfo);
    if (tasRetCode != 0) {
      errMsg = "recalcDraIfNeeded() - TasDraGetRiskAssessmentItemByName() failed on \"malware.any\"";
      // Releases the assessment object before throwing.
      Analytics.tasObjectStatus(tasObjRef.get_value());
      throw new Exception(errMsg);
    }
    Date dt = lastCalcInfo.getLastCalculated();

    long nowEpoch = System.currentTimeMillis();
    // For example, an item calculated 90000 ms ago shows as " 1.50 min." in the message below.
    long msElapsed = nowEpoch - dt.getTime();

    boolean isRecalc = false;
    String recalcRslt = isRecalc ? "Yes" : "No";
    if (this.verbose) {
      msg = String.format("Previous calculation of \"malware.any\": %s; Recalc? %s", dt, recalcRslt );
      queryResult.add(msg);
    }
    msg = String.format("TasDraGetRiskAssessment() : After Getting Risk Score for 'malware.any' Last calc: %d  (\"%s\")  Diff from now: %5.2f min.",
            dt.getTime(), dt, ((double) msElapsed) / MILLIS_PER_MINUTE);

    // Releases the assessment object; a non-zero code throws after it.
    tasRetCode = Analytics.tasObjectStatus(tasObjRef.get_value());
    if(tasRetCode != 0) {
      errMsg = "recalcDraIfNeeded() - TasDraReleaseRiskAssessment() failed; retCode: " + tasRetCode;
      throw new Exception(errMsg);
    }
  }

  /**
   * Returns a list of result lines, or null with lastError set when the chosen branch fails.
   */
  public List<String> calcRiskScore2() {
    ArrayList<String> queryResult = null;
    if (forceRecalc) {
      queryResult = new ArrayList();
      queryResult.add("Calc DRA - \"Force Recalc\"");

      lastError = null;
      long start = System.currentTimeMillis();
      try {
        // The force-recalc call's return code is not checked; the timing below measures only this
        // call.
        TasNative.b(1);

        long end = System.currentTimeMillis();
        long duration = end - start;
        // For example, 2500 ms is reported as "2.500 sec.".
        double durationSec = ((double) duration) / 1000;
        String osExecTimeMsg = String.format("Execution time of TasDraRecalcRiskAssessment(TAS_DRA_FORCE_RECALC): %2.3f sec.", durationSec);
        queryResult.add(osExecTimeMsg);

        collectRiskItems(queryResult);
      } catch (Exception e) {
        lastError = String.format("forceCalcRiskScore() - Exception: %s", e.getMessage());
        e.printStackTrace();
        // An exception anywhere in the force branch discards the partial list.
        queryResult = null;
      }
      return queryResult;
    } else {
      if (mode == RiskCalcMode.MANUAL) {
        //
        // Manual Mode
        //
        int tasRetCode;
        String errMsg;
        queryResult = new ArrayList();
        if (this.verbose) {
          queryResult.add("Calc DRA - \"Manual mode\"");
        }
        lastError = null;
        String runningOp = "TasStartBackgroundOps()";
        try {

          /////////////////////// Calling for Background Operations ///////////////////////////
          tasRetCode = TasNative.c();
          // If background operations cannot be started, the method returns null with lastError
          // set.
          if (tasRetCode != 0) {
            errMsg = "TasStartBackgroundOps() failed; retCode: " + tasRetCode;
            lastError = errMsg;
            return null;
          }

          //////////// Waiting for Background Operations to complete ////////////////
          int waitForBackgroundOpsRslt;
          String msg;
          // A zero-timeout check first; only a -6 result leads to the timed retries.
          waitForBackgroundOpsRslt = TasNative.a(0);
          if (waitForBackgroundOpsRslt == -6) {
            int WAIT_TIMEOUT = 5000;
            int nToTry = 5;
            int nCounts = 0;
            // Up to five waits of 5000 ms, stopping at the first 0; nCounts then holds the index
            // of the successful try, or 5 if none succeeded. For example, success on the third
            // wait gives "Waited: 2 x 5 = 10 sec.". Processing continues either way.
            for (nCounts = 0; nCounts < nToTry; nCounts++) {
              waitForBackgroundOpsRslt = TasNative.a(WAIT_TIMEOUT);
              if (waitForBackgroundOpsRslt == 0) {
                break;
              } else {
                continue;
              }
            }
            if (this.verbose) {
              String s = String.format("Waited: %d x %d = %d sec. for Background operations to complete",
                      nCounts, WAIT_TIMEOUT / 1000, nCounts * (WAIT_TIMEOUT / 1000));
              queryResult.add(s);
            }
            msg = "in calcRiskScore4AutonomousMode() - After waiting: " + nCounts + " times; retCode: " + waitForBackgroundOpsRslt;
          } else {
            if (this.verbose) {
              queryResult.add("Bacground operations are inactive");
            }
          }
          ///////////////// Checking the last calculation of 'malware.any' /////////////////////
          recalcDraIfNeeded2(queryResult);

          // Runs after recalcDraIfNeeded2 has checked "malware.any"; an exception thrown there
          // skips this step.
          collectRiskItems(queryResult);

        } catch (Exception e) {
          lastError = String.format("calcRiskScore4AutonomousMode() - Exception while calling %s; %s", runningOp, e.getMessage());
          e.printStackTrace();
          queryResult = null;
        } finally {
          // queryResult is null only after the catch, so the method returns null instead of a
          // partial list.
          if (queryResult == null) {
            return null;
          }
        }
      } else {
        //
        // Autonomous Mode
        //
        queryResult = new ArrayList();
        if (this.verbose) {
          queryResult.add("Calc DRA - \"Autonomous mode\"");
        }
        lastError = null;
        try {
          int AUTONOMOUS_OP_TIMEOUT_MS = 15000;
          // A single wait of 15000 ms; -6 is turned into an exception, which the catch below
          // converts into a null result.
          int tasRetCode = TasNative.a(AUTONOMOUS_OP_TIMEOUT_MS);
          if (tasRetCode == -6) {
            throw new RuntimeException("talratia background operations timed out");
          } else {
            if (this.verbose) {
              queryResult.add("Background operations are inactive");
            }
          }

          /////////////////// Collecting Risk Scores for all Risk parameters  ///////////
          recalcDraIfNeeded2(queryResult);

          collectRiskItems(queryResult);

        } catch (Exception e) {
          lastError = String.format("calcRiskScore4AutonomousMode() - Exception: %s", e.getMessage());
          e.printStackTrace();
          queryResult = null;
        } finally {
          if (queryResult == null) {
            return null;
          }
        }
      }
      // Reached only by the manual and autonomous branches once they complete without an
      // exception.
      return queryResult;
    }
  }

  /**
   * For a risk item, reads the size of its "detected_info" collection, then each element's "name"
   * and "removal_cookie" strings. It appends "Removal_cookie: <value>" only when both are
   * non-empty, and stops silently on the first failed native call, keeping any lines already
   * added.
   */
  public final void addDetectedInfo(TAS_DRA_ITEM_INFO itemInfo, ArrayList sb) {
    String runningOp;
    int tasRetCode;
    int itemsCount;
    TAS_OBJECT_REF itemsObjRef;
    TAS_STRING_REF tasString;
    TAS_STRING_REF removalCookie;
    TAS_INT_REF intValue;

    String cookie;
    String msg;
    String errMsg;
    runningOp = "TasObGetScalarStringProperty()";
    try {
      intValue = new TAS_INT_REF();
      // If the count cannot be read, nothing is added.
      tasRetCode = TasNative.a(itemInfo.getItemObject() == null ? 0 : itemInfo.getItemObject().getNativeHandle(),
              "detected_info", intValue.getValues());
      if (tasRetCode != 0) {
        return;
      }
      itemsCount = intValue.get_value();
      // Zero entries add a line only in verbose mode.
      if (itemsCount == 0) {
        if (this.verbose) {
          msg = "No Additional Risk Score details available.";
          sb.add(msg);
        }
      } else {
        for (int k = 0; k < itemsCount; k++) {
          itemsObjRef = new TAS_OBJECT_REF();
          runningOp = "TasObGetCollectionObjectPropertyItem()";
          // Fetches element k into a new reference on each pass.
          tasRetCode = TasNative.a(itemInfo.getItemObject() == null ? 0 : itemInfo.getItemObject().getNativeHandle(),
                  "detected_info", k, itemsObjRef.getHandles());
          if (tasRetCode != 0) {
            errMsg = "TasObGetCollectionObjectPropertyItem() failed; retCode: " + tasRetCode;
            return;
          }

          removalCookie = new TAS_STRING_REF();
          tasString = new TAS_STRING_REF();

          tasRetCode = Analytics.tasGetString(itemsObjRef.get_value(), "name", tasString);
          if (tasRetCode != 0) {
            errMsg = "TasObGetScalarStringProperty() failed; retCode: " + tasRetCode;
            return;
          }
          tasRetCode = Analytics.tasGetString(itemsObjRef.get_value(), "removal_cookie", removalCookie);
          if (tasRetCode != 0) {
            errMsg = "TasObGetScalarStringProperty() failed; retCode: " + tasRetCode;
            return;
          }

          // The name must be non-empty even though only the cookie is printed.
          if ((tasString.get_value() != null) && (tasString.get_value().length() > 0)) {
            if ((removalCookie.get_value() != null) && (removalCookie.get_value().length() > 0)) {
              cookie = removalCookie.get_value();
              sb.add(String.format("Removal_cookie: %s", cookie));
            }
          }
        } // for
      }

    } catch (Exception e) {
      // An exception ends the method without touching lastError or the list.
      msg = String.format("getMalwareAppNames() - Exception while calling %s; %s", runningOp, e.getMessage());
      e.printStackTrace();
      return;
    }
  }

  /**
   * Appends one description per risk item, followed by detected_info lines for "malware.any".
   * lastError is cleared at the start, and native failures overwrite it without stopping the loop,
   * so only the last failure remains.
   */
  public final void collectRiskItems(final ArrayList<String> riskItems) {
    int tasRetCode;
    String errMsg;
    String runningOp = null;

    //////////// Getting Risk Score for all Risk parameters ////////////////
    TAS_OBJECT_REF tasObjRef = new TAS_OBJECT_REF() ;

    lastError = null;
    try {
      runningOp = "TasDraGetRiskAssessment()";
      // Obtains the assessment object; a failure is recorded but processing continues.
      tasRetCode = TasNative.a(tasObjRef.getHandles());
      if (tasRetCode != 0) {
        errMsg = "TasDraGetRiskAssessment() failed; retCode: " + tasRetCode;
        lastError = errMsg;
      }

      TAS_OBJECT tasObject = tasObjRef.get_value();
      TAS_DRA_ITEM_INFO currItemInfo = new TAS_DRA_ITEM_INFO();
      TAS_INT_REF value = new TAS_INT_REF();
      runningOp = "TasDraGetRiskItemCount()";
      tasRetCode = TasNative.a(tasObject == null ? 0 : tasObject.getNativeHandle(), value.getValues());
      if (tasRetCode != 0) {
        errMsg = "TasDraGetRiskItemCount() failed; retCode: " + tasRetCode;
        lastError = errMsg;
      }

      // The loop count comes from the count call above, even if that call reported failure.
      int itemsCount = value.get_value();
      ////////////////////  Gathering Risk Scores
      runningOp = "TasDraGetRiskItemCount()";
      for (int i = 0; i < itemsCount; i++) {
        runningOp = "TasDraGetRiskItemCount() item #: " + i;
        // currItemInfo is reused, so each index overwrites the previous item's data.
        tasRetCode = Analytics.tasGetDraItemInfo(tasObject, i, currItemInfo);
        if (tasRetCode != 0) {
          errMsg = "TasDraGetRiskAssessmentItemByIndex() failed on index: " + i;
          lastError = errMsg;
        }

        String description = describeItem(currItemInfo);
        riskItems.add(description);
        String msg = String.format("%2d. %s", 1 + i, description);

        // 'malware.any' has additional detected_info entries
        if ("malware.any".equals(currItemInfo.getItemName())) {
          addDetectedInfo(currItemInfo, riskItems);
        }

      }

      ///////////////////////  Releasing Risk Assessment object
      runningOp = "TasDraReleaseRiskAssessment";
      // Releases the assessment object once all items are read.
      tasRetCode = Analytics.tasObjectStatus(tasObject);
      if (tasRetCode != 0) {
        errMsg = "TasDraReleaseRiskAssessment() failed; retCode: " + tasRetCode;
        lastError = errMsg;
      }

    } catch (Exception e) {
      // Exceptions are recorded with the step that was running; lines already added stay in the
      // caller's list.
      lastError = String.format("calcRiskScore() - Exception while calling %s; %s", runningOp, e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Verbose mode gives name, value, value tag, last-calculated date and additional data; otherwise
   * an item named "a.b" with value 3 becomes "a.b,3".
   */
  public final String describeItem(TAS_DRA_ITEM_INFO itemInfo) {
    String itemDetails;
    if (this.verbose) {
      StringBuilder sb = new StringBuilder().append("Name: '")
              .append(itemInfo.getItemName()).append('\'')
              .append(", Value: ").append(itemInfo.getItemValue())
              .append(", ValueTag:").append(itemInfo.getItemValueTag())
              .append(", Last Calculated:").append(String.format("%1$tY-%1$tB-%1$td %1$tH:%1$tM:%1$tS.%1$tL", itemInfo.getLastCalculated()))
              .append(", Additional Data:").append(itemInfo.getAdditionalData());
      itemDetails = sb.toString();
    } else {
      StringBuilder sb = new StringBuilder()
              .append(itemInfo.getItemName())
              .append(",").append(itemInfo.getItemValue());
      itemDetails = sb.toString();
    }
    return itemDetails;
  }
}
