import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game server's JSON: the party out, and an answer's fields into the game's state.
 */
public class Dispatcher implements IntConstants
{
	static String serialize(Role[] roles)
	{
		JSONArray array = new JSONArray();
		for(int i = 0; i < roles.length; i++)
		{
			array.put(new JSONObject().put("name", roles[i].name).put("stats", new JSONArray(roles[i].stats)));
		}
		return array.toString();
	}
	
	/**
	 * url sets homeUrl, ver the counter, obj the players from index first on, cid the cards of ArrayUtil.list.
	 */
	static void parse(String body, int first)
	{
		JSONObject json = new JSONObject(body);
		if(json.has("url"))
		{
			GameCanvas.homeUrl = json.getString("url");
		}
		if(json.has("ver"))
		{
			GameCanvas.counter = json.getInt("ver");
		}
		JSONArray array = json.optJSONArray("obj");
		for(int i = 0; (array != null) && (i < array.length()); i++)
		{
			JSONObject item = array.getJSONObject(i);
			Role role = new Role();
			role.name = item.optString("name", null);
			JSONArray stats = item.getJSONArray("stats");
			for(int j = 0; j < stats.length(); j++)
			{
				role.stats[j] = stats.getInt(j);
			}
			GameCanvas.players[first + i] = role;
		}
		array = json.optJSONArray("cid");
		if(array != null)
		{
			ArrayUtil.list.removeAllElements();
			for(int i = 0; i < array.length(); i++)
			{
				ArrayUtil card = new ArrayUtil();
				card.id = array.getInt(i);
				ArrayUtil.list.addElement(card);
			}
		}
	}
}
