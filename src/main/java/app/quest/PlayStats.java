/*
 * Keeps play counters and a paid flag in memory, loaded from the "PlayInfo" preferences when built
 * and written back only by save.
 */
package app.quest;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlayStats
{
	private final String userId;
	private int startCount;
	private int advertCount;
	private int clueCompleteCount;
	private final int coinsBought;
	private boolean paid;


	public PlayStats(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("PlayInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor playEditor = prefs.edit();
		// A new random id is made when none is stored; committing it at once keeps the same id on
		// later runs, since save never writes it.
		userId = prefs.getString("U", UUID.randomUUID().toString());
		playEditor.putString("U", userId);
		startCount = prefs.getInt("appStart", 0);
		advertCount = prefs.getInt("adverts", 0);
		clueCompleteCount = prefs.getInt("clueComplete", 0);
		coinsBought = prefs.getInt("boughtCoins", 0);
		paid = prefs.getBoolean("paid", false);
		playEditor.commit();

	}

	public void incrementAdverts()
	{
		advertCount++;

	}

	public void incrementAppStarts()
	{
		startCount++;
	}

	public void incrementClueComplete()
	{
		clueCompleteCount++;
	}

	public boolean isPaid()
	{
		return paid;
	}
	public void setPaid()
	{
		paid = true;
	}

	/**
	 * Writes all counters and the paid flag synchronously, and coinsBought goes back unchanged.
	 * Any exception is dropped, so a failed save loses the in-memory counts without notice.
	 */
	public void save(Context context)
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("PlayInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("appStart", startCount);
			editor.putInt("adverts", advertCount);
			editor.putInt("clueComplete", clueCompleteCount);
			editor.putBoolean("paid", paid);
			editor.putInt("boughtCoins", coinsBought);
			editor.commit();
		}
		catch (Exception ignored) {}
	}

}
