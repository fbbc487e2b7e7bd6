/*
 * Parses a rewards-progress JSON object once, in the constructor, into final fields that the
 * getters return unchanged. Optional string fields turn an empty string into null. The three
 * Boolean fields use null to mean the response gave an empty value. A missing key, or a value that
 * can't be read as the needed type, makes the constructor throw JSONException, so no half-built
 * object is returned.
 */
package app.account.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsProgress implements Serializable {

	public final String level4Display;
	public final int level;
	public final int nextStatement;
	public final String prevInt;
	public final String prevRefund;
	public final String totalRewards;
	public final String ytdTotalRewards;
	public final String achSummary;
	public final String cardSummary;
	public final Boolean obpMet;
	public final Boolean hbActive;
	public final Boolean eStatementEnabled;

	public RewardsProgress(JSONObject rewardsProgressResponse) throws JSONException {
		this.level4Display = rewardsProgressResponse.getString("level4display");
		this.level = rewardsProgressResponse.getInt("level");
		this.nextStatement = rewardsProgressResponse.getInt("nextStatement");
		// An empty string becomes null so callers can test for absence. The key itself must still
		// be present, because getString throws on a missing key.
		this.prevInt = rewardsProgressResponse.getString("prevInt").length() > 0 ? rewardsProgressResponse.getString("prevInt") : null;
		this.prevRefund = rewardsProgressResponse.getString("prevRefund").length() > 0 ? rewardsProgressResponse.getString("prevRefund") : null;
		this.totalRewards = rewardsProgressResponse.getString("totalRewards").length() > 0 ? rewardsProgressResponse.getString("totalRewards") : null;
		this.ytdTotalRewards = rewardsProgressResponse.getString("yTDTotalRewards").length() > 0 ? rewardsProgressResponse.getString("yTDTotalRewards") : null;
		// Joins activity and target into display text, so 3 and 5 give "3 of 5". These keys get no
		// empty-string handling, so empty values give text like " of ".
		this.achSummary = rewardsProgressResponse.getString("achActivity") + " of " + rewardsProgressResponse.getString("achTarget");
		this.cardSummary = rewardsProgressResponse.getString("cardActivity") + " of " + rewardsProgressResponse.getString("cardTarget");
		// Null unless both strings are non-empty. Otherwise both are read as ints and compared:
		// activity 5 with target 5 gives true, and 4 with 5 gives false.
		this.obpMet = rewardsProgressResponse.getString("obpActivity").length() > 0 && rewardsProgressResponse.getString("obpTarget").length() > 0 ? rewardsProgressResponse.getInt("obpActivity") >= rewardsProgressResponse.getInt("obpTarget") : null;
		// Null when empty. Otherwise getBoolean accepts a boolean or the text true or false in any
		// case, and throws on anything else.
		this.hbActive = rewardsProgressResponse.getString("hbAct").length() > 0 ? rewardsProgressResponse.getBoolean("hbAct") : null;
		this.eStatementEnabled = rewardsProgressResponse.getString("eStatement").length() > 0 ? rewardsProgressResponse.getBoolean("eStatement") : null;
	}

	public String getLevel4Display() {
		return level4Display;
	}

	public int getLevel() {
		return level;
	}

	public int getNextStatement() {
		return nextStatement;
	}

	public String getPrevInt() {
		return prevInt;
	}

	public String getPrevRefund() {
		return prevRefund;
	}

	public String getTotalRewards() {
		return totalRewards;
	}

	public String getYtdTotalRewards() {
		return ytdTotalRewards;
	}

	public String getAchSummary() {
		return achSummary;
	}

	public String getCardSummary() {
		return cardSummary;
	}

	public Boolean getObpMet() {
		return obpMet;
	}

	public Boolean getHbActive() {
		return hbActive;
	}

	public Boolean getEStatementEnabled() {
		return eStatementEnabled;
	}
}
