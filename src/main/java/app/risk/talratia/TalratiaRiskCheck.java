/*
 * Runs a risk assessment through TasNative and Analytics calls and packs the outcome as a
 * RiskSource. Any failing return code yields a StringSource with a message. Success yields a
 * MapSource of item names to integer values, plus the name-to-value pairs read by readDetectedInfo
 * when an item named malware.any is present. assess obtains an assessment handle, reads the item
 * count, fetches each item by index, and passes the handle to Analytics.tasObjectStatus in a
 * finally block once it is non-null. The constructor ignores its mode argument.
 */
package app.risk.talratia;

import android.text.TextUtils;
import android.util.Log;

import app.res.Analytics;

import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_INT_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_OBJECT_REF;
import com.talratia.tas.TAS_STRING_REF;
import com.talratia.tas.TasNative;

import rx.functions.Func2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import app.util.StringUtils;

public class TalratiaRiskCheck extends RiskCheck {

	private static final String TAG = "TalratiaUtils";
	/**
	 * Property names read from each object in the COLLECTION_KEY collection by readDetectedInfo.
	 */
	private static final String INFO_NAME = "name";
	private static final String INFO_VALUE = "removal_cookie";
	private static final String COLLECTION_KEY = "detected_info";
	private static final int TIMEOUT = 15000;

	public TalratiaRiskCheck(TalratiaManager.RiskCalcMode modeSwitch) {
	}

	/**
	 * Returns null as soon as any call returns a nonzero code, and an immutable empty map when the
	 * collection holds zero objects. Otherwise it returns a HashMap that skips pairs whose name or
	 * value is null or empty, and a repeated name keeps its last value. A null handle is passed on
	 * as 0L.
	 */
	public final Map<String, String> readDetectedInfo(final TAS_OBJECT hRiskAssessment) {
		final Map<String, String> detectedInfo = new HashMap<>();
		final TAS_INT_REF countParam = new TAS_INT_REF();
		final int countErr = TasNative.a(hRiskAssessment == null ? 0L : hRiskAssessment.getNativeHandle(), COLLECTION_KEY, countParam.getValues());

		if (countErr != 0) {
			return null;
		}

		final int n = countParam.get_value();
		if (n == 0) {
			return Collections.emptyMap();
		}

		for (int i = 0; i < n; i++) {
			final TAS_OBJECT_REF hObItem = new TAS_OBJECT_REF();
			final int objErr = TasNative.a(hRiskAssessment == null ? 0L : hRiskAssessment.getNativeHandle(), COLLECTION_KEY, i,
				hObItem.getHandles());
			if (objErr != 0) {
				new StringBuilder().append("TasObGetCollectionObjectPropertyItem() failed; retCode: ").append(objErr).toString();
				return null;
			}

			final TAS_STRING_REF nameParam = new TAS_STRING_REF();
			final int nameRetCode = Analytics.tasGetString(hObItem.get_value(), INFO_NAME, nameParam);
			if (nameRetCode != 0) {
				new StringBuilder().append("TasObGetScalarStringProperty() failed; retCode: ").append(nameRetCode).toString();
				return null;
			}

			final TAS_STRING_REF valueParam = new TAS_STRING_REF();
			final int valueRetCode = Analytics.tasGetString(hObItem.get_value(), INFO_VALUE, valueParam);
			if (valueRetCode != 0) {
				new StringBuilder().append("TasObGetScalarStringProperty() failed; retCode: ").append(valueRetCode).toString();
				return null;
			}

			final String name = nameParam.get_value();
			final String value = valueParam.get_value();

			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				detectedInfo.put(name, value);
			}
		}

		return detectedInfo;
	}

	@Override
	public RiskSource assess() {
		// A return of -6 ends the check before any handle exists, so the finally block below has
		// nothing to pass on.
		int retCode = TasNative.a(TIMEOUT);

		if (retCode == -6) {
			return new RiskSource.StringSource("talratia background operations timed out");
		}

		// Keyed by item name, so two items with the same name leave only the later value.
		final Map<String, Integer> itemsMap = new HashMap<>();
		// Stays null unless an item named malware.any is seen. readDetectedInfo can also return
		// null, and in either case the MapSource receives null.
		Map<String, String> detectedInfo = null;

		TAS_OBJECT hRiskAssessment = null;
		try {
			// obtain Risk Assessment instance
			final TAS_OBJECT_REF hDraRiskAssessment = new TAS_OBJECT_REF();
			retCode = TasNative.a(hDraRiskAssessment.getHandles());
			if (retCode != 0) {
				return new RiskSource.StringSource("TasDraGetRiskAssessment() failed; retCode: " + retCode);
			}
			// The handle is assigned before the next check, so every later exit, early return or
			// not, reaches the finally block with it.
			hRiskAssessment = hDraRiskAssessment.get_value();

			// retrieve number of risk items in the Risk Assessment
			final TAS_INT_REF itemCountParam = new TAS_INT_REF();
			retCode = TasNative.a(hRiskAssessment == null ? 0L : hRiskAssessment.getNativeHandle(), itemCountParam.getValues());
			if (retCode != 0) {
				return new RiskSource.StringSource("TasDraGetRiskItemCount() failed; retCode: " + retCode);
			}

			final int n = itemCountParam.get_value();
			for (int i = 0; i < n; i++) {
				// get each risk item info by index
				final TAS_DRA_ITEM_INFO riskItemInfo = new TAS_DRA_ITEM_INFO();
				retCode = Analytics.tasGetDraItemInfo(hRiskAssessment, i, riskItemInfo);
				if (retCode != 0) {
					return new RiskSource.StringSource("TasDraGetRiskAssessmentItemByIndex() failed on index " + i + " with code: " + retCode);
				} else {
					itemsMap.put(riskItemInfo.getItemName(), riskItemInfo.getItemValue());

					if ("malware.any".equals(riskItemInfo.getItemName())) {
						detectedInfo = readDetectedInfo(hRiskAssessment);
					}
				}
			}

			// format all risk items and values when debug logging is enabled
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				// Pairs each map entry with a 1-based index from range(1, n). zipWith stops at the
				// shorter stream, so when duplicate names shrank the map the numbering ends early.
				// Each line reads like " 2. name = 7".
				rx.Observable.from(itemsMap.entrySet()).zipWith(rx.Observable.range(1, n), new Func2() {
					@Override
					public Object call(Object entryValue, Object countValue) {
						Map.Entry entry = (Map.Entry) entryValue;
						Integer count = (Integer) countValue;
						return String.format(Locale.US, "%2d. %s = %s", count, entry.getKey(), entry.getValue());
					}
				}).startWith("Calculated Risk Items:").subscribeOn(rx.schedulers.Schedulers.computation()).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1() {
					@Override
					public void call(Object text) {
					}
				});
			}
		} finally {
			// Runs on every exit from the try once a handle was obtained, including the early
			// StringSource returns inside the loop.
			if (hRiskAssessment != null) {
				retCode = Analytics.tasObjectStatus(hRiskAssessment);
				if (retCode != 0) {
					StringUtils.concat("TasDraReleaseRiskAssessment() failed; retCode: ", retCode);
				}
			}

		}

		return new RiskSource.MapSource(itemsMap, detectedInfo);
	}
}
