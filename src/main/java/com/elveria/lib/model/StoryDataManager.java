/*
 * Holds story feed state for the whole app in one lazily created instance and turns server JSON
 * into Feed objects. parseStat stores the ordering stats, which getJsonArraySequenceIds reads
 * afterwards. parseStory decodes stories and, through parseContent, builds each feed's
 * contentArray of PostStoryItem rows from the pictures and medias maps in the same response.
 * Search results and bought ids build up across calls until clearData resets them. Raw response
 * strings are cached in shared preferences under two keys.
 */
package com.elveria.lib.model;

import android.text.TextUtils;

import com.elveria.lib.payment.SubscriptionStore;
import com.elveria.lib.util.ApiConfig;
import com.elveria.lib.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StoryDataManager {
	
	final String PREF_STORIES_INIT_STAT   = "_stat";
	final String PREF_STORIES_INIT_LIST_IN = "_list_in";

	public FeedStat stat;
	/**
	 * Static so the parse helpers share it; it is assigned when the constructor runs, and
	 * getInstance runs that constructor once.
	 */
	private static Gson gson;

	public ArrayList<Feed> mStoryFeeds = new ArrayList<Feed>();
	public ArrayList<Feed> mStorySearch = new ArrayList<Feed>();
	/**
	 * Ids from bought_stories and bought_medias; these sets only grow until clearData, and
	 * hasBought reads mBoughtStories.
	 */
	public Set<String> mBoughtStories = new HashSet<>();
	public Set<String> mBoughtMedias = new HashSet<>();

	public String searchKeyword;
	/**
	 * Total hit count reported by the server; isAllSearchFetched compares mStorySearch's size
	 * against it.
	 */
	public int searchCount;

	public boolean isSearchMode = false;

	private static StoryDataManager instance;
	private StoryDataManager() {
		gson = new GsonBuilder().create();
	}
	/**
	 * Creates the instance on the first call; later calls return the same object with its
	 * accumulated state.
	 */
	public static StoryDataManager getInstance() {
		if(instance==null) {
			instance = new StoryDataManager();
		}
		return instance;
	}
	
	/**
	 * Decodes the stat, hands its subscription duration on, then rebuilds ids as a reverse index
	 * of orders. For example, orders ["x","y"] gives {x=0, y=1}, and a repeated id keeps its last
	 * position. When orders is null, ids is not rebuilt.
	 */
	public void parseStat(JsonObject json) {
		stat = gson.fromJson(json, FeedStat.class);
		SubscriptionStore.setSubscriptionDuration(stat.subscr_dur);

		if(stat.orders != null) {
			stat.ids = new HashMap<>();
			for(int i=0; i<stat.orders.size(); i++) {
				String id = stat.orders.get(i);
				stat.ids.put(id, i);
			}
		}
	}
	
	/**
	 * Needs parseStat first. Both bounds are inclusive: with orders [a,b,c,d], the call (1,2)
	 * returns ["b","c"] as a JSON string, and an end index past the list throws
	 * IndexOutOfBoundsException.
	 */
	public String getJsonArraySequenceIds(int startPosition, int endPosition) {
		JsonArray jsonArray = new JsonArray();
		for(int i=startPosition; i<=endPosition; i++) {
			jsonArray.add(stat.orders.get(i));
		}
		return jsonArray.toString();
	}
	
	/**
	 * Accepts stories either as an object keyed by id or as an array. Both paths prefix video with
	 * the base URL and build the content rows, then the result is sorted by position in ascending
	 * order. A missing or null stories element, or one of any other JSON type, yields an empty
	 * list.
	 */
	public ArrayList<Feed> parseStory(JsonObject json) {
		ArrayList<Feed> result = new ArrayList<Feed>();

		JsonElement elemen = json.getAsJsonObject().get("stories");
		if(elemen != null && !elemen.isJsonNull()) {
			// story data is json object
			if(elemen.isJsonObject()) {
				Type storiesType = new TypeToken<Map<String, JsonElement>>(){}.getType();
				Map<String, JsonElement> storiesMap = gson.fromJson(elemen, storiesType);

				if(storiesMap != null) {
					for (Map.Entry<String, JsonElement> each : storiesMap.entrySet()) {
						Feed eachFeed = gson.fromJson(each.getValue(), Feed.class);

						if (!TextUtils.isEmpty(eachFeed.video)) {
							// substring(1) drops the first character before the base URL is
							// prefixed, so "/v/1.mp4" becomes baseUrl + "v/1.mp4".
							eachFeed.video = ApiConfig.baseUrl + eachFeed.video.substring(1);
						}

						// The whole response is passed, not just the story, because pictures and
						// medias are top-level maps shared by all stories.
						parseContent(json, eachFeed);

						result.add(eachFeed);
					}
				}
			// story data is json array
			} else if(elemen.isJsonArray()) {
				Type arrayListFeed = new TypeToken<ArrayList<Feed>>() {}.getType();
				ArrayList<Feed> listFeed = gson.fromJson(elemen, arrayListFeed);
				if(listFeed != null && !listFeed.isEmpty()) {
					for(Feed eachFeed : listFeed) {

						if(!TextUtils.isEmpty(eachFeed.video)) {
							eachFeed.video = ApiConfig.baseUrl + eachFeed.video.substring(1);
						}

						parseContent(json, eachFeed);

						result.add(eachFeed);
					}
				}
			}

			// sort array list by position
			Collections.sort(result, new Comparator<Feed>() {
				@Override
				public int compare(Feed a, Feed b) {
					// Both input shapes end up in the same order; feeds with equal positions keep
					// their decoded relative order because Collections.sort is stable.
					return Float.valueOf(a.position).compareTo(Float.valueOf(b.position));
				}
			});
		}

		return result;

	}
	
	/**
	 * The header row always comes first. Choices are used only when content is empty or the
	 * literal "[]"; otherwise content is read as a JSON array of strings, and each string becomes
	 * one row.
	 */
	private void parseContent(JsonObject json, Feed feed) {
		feed.contentArray = new ArrayList<PostStoryItem>();

		// header section
		PostStoryItem headerItem = parseHeader(feed, json);
		feed.contentArray.add(headerItem);

		// content section
		if(TextUtils.isEmpty(feed.content) || feed.content.equals("[]")) {
			// story choices
			if(!TextUtils.isEmpty(feed.choices)) {
				// A malformed choice stops the loop, but option rows already added stay in the
				// list.
				try {
					JSONObject choices = new JSONObject(feed.choices);
					Iterator<String> keys = choices.keys();

					while (keys.hasNext()) {
						PostStoryItem choiceItem = new PostStoryItem(PostStoryItem.TYPE.OPTION);
						choiceItem.key = keys.next();

						// Each value must be an object with label and pic_id; the pic id is also
						// used to look up the image URL.
						JSONObject item = choices.getJSONObject(choiceItem.key);
						choiceItem.label = item.getString("label");
						choiceItem.id = item.getString("pic_id");
						choiceItem.imagePath = getImageUrlById(json, choiceItem.id);
						feed.contentArray.add(choiceItem);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			// Turns HTML quote entities back into quotes so the text parses as JSON. "/&quot;"
			// becomes an escaped quote first, since the second replace would otherwise leave a
			// slash before a bare quote. Example: [&quot;Hi&quot;,&quot;bill_pic_7&quot;] becomes
			// ["Hi","bill_pic_7"], giving a TEXT row and then an IMAGE row for id 7.
			String contentString = feed.content.replace("/&quot;","\\\"").replace("&quot;", "\"");
			// Content that is not a JSON array throws here, and this method does not catch it.
			JsonArray JsonArray = new JsonParser().parse(contentString).getAsJsonArray();
			if(JsonArray.size()>0) {
				for(int i=0; i<JsonArray.size(); i++) {
					String eachContent = JsonArray.get(i).getAsString();

					// image tag
					if(eachContent.contains("bill_pic_")) {
						PostStoryItem mediaItem = parseImage(eachContent, json);
						feed.contentArray.add(mediaItem);

						// audio/video tag
					} else if(eachContent.contains("bill_media_")) {
						PostStoryItem mediaItem = parseMedia(eachContent, json);
						feed.contentArray.add(mediaItem);

						// youtube tag
					} else if(eachContent.contains("bill_youtube_")) {
						// Only the watch URL is filled in; the title and thumbnail fields stay
						// null.
						String youtubeId = eachContent.replace("bill_youtube_", "");
						PostStoryItem youtubeItem = new PostStoryItem(PostStoryItem.TYPE.VIDEO_ITEM);
						youtubeItem.videoItemYTUrl = "https://www.youtube.com/watch?v=" + youtubeId;
						feed.contentArray.add(youtubeItem);

						// text
					} else {
						PostStoryItem textItem = new PostStoryItem(PostStoryItem.TYPE.TEXT);
						textItem.text = eachContent;
						feed.contentArray.add(textItem);
					}
				}
			}
		}
	}

	/**
	 * Published stories (published_at above zero) use their title, and others show "Draft " plus
	 * the id. Cover fields come from the pictures entry for cover_picture_id. All values are read
	 * before any is assigned, so a NullPointerException from a missing entry or key leaves only
	 * coverTitle set.
	 */
	private PostStoryItem parseHeader(Feed feed, JsonObject json) {
		PostStoryItem headerItem = new PostStoryItem(PostStoryItem.TYPE.HEADER);
		if(feed.published_at > 0) {
			headerItem.coverTitle = feed.title;
		} else {
			headerItem.coverTitle = "Draft "+feed.id;
		}
		
		JsonElement jsonElement = json.getAsJsonObject().get("pictures");
		// A missing or null pictures key skips the cover lookup; later lookups are guarded by the
		// try.
		if(jsonElement != null && !jsonElement.isJsonNull()) {
			try {
				JsonObject jsonObj = jsonElement.getAsJsonObject().get(feed.cover_picture_id).getAsJsonObject();
				if(!jsonObj.isJsonNull()) {

					String imagePath    = getImageUrlById(json, String.valueOf(feed.cover_picture_id));
					// A JSON null size becomes -1, distinct from the field's default of 0; an
					// absent key throws instead and is caught below.
					int    ico_height   = jsonObj.get("ico_height").isJsonNull()  ? -1 : jsonObj.get("ico_height").getAsInt();
					int    ico_width    = jsonObj.get("ico_width").isJsonNull()   ? -1 : jsonObj.get("ico_width").getAsInt();
					String ico_picture  = jsonObj.get("ico_picture").isJsonNull() ? "" : ApiConfig.baseUrl + jsonObj.get("ico_picture").getAsString().substring(1);

					headerItem.id = feed.cover_picture_id;
					headerItem.imagePath = imagePath;
					headerItem.ico_height = ico_height;
					headerItem.ico_width = ico_width;
					headerItem.ico_picture = ico_picture;
				}
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}

		return headerItem;
	}
	
	/**
	 * Always returns an IMAGE row. When the id has no pictures entry or a needed key is absent,
	 * the caught exception leaves only its type set; meta stays null when it is JSON null.
	 */
	private PostStoryItem parseImage(String eachContent, JsonObject json) {
		PostStoryItem mediaItem = new PostStoryItem(PostStoryItem.TYPE.IMAGE);
		String id = eachContent.replace("bill_pic_", "");

		JsonElement jsonArray = json.getAsJsonObject().get("pictures");
		// A missing pictures key counts as null, as in the cover lookup.
		boolean picturesNull = jsonArray == null || jsonArray.isJsonNull();
		try {
			if (!picturesNull) {
				JsonObject jsonObj = jsonArray.getAsJsonObject().get(id).getAsJsonObject();
				if (!jsonObj.isJsonNull()) {

					String imagePath    = getImageUrlById(json, id);
					int    ico_height   = jsonObj.get("ico_height").isJsonNull()  ? -1 : jsonObj.get("ico_height").getAsInt();
					int    ico_width    = jsonObj.get("ico_width").isJsonNull()   ? -1 : jsonObj.get("ico_width").getAsInt();
					String meta         = jsonObj.get("meta").isJsonNull()        ? null : jsonObj.get("meta").getAsString();
					String ico_picture  = jsonObj.get("ico_picture").isJsonNull() ? "" : ApiConfig.baseUrl + jsonObj.get("ico_picture").getAsString().substring(1);

					mediaItem.id = id;
					mediaItem.imagePath = imagePath;
					mediaItem.ico_height = ico_height;
					mediaItem.ico_width = ico_width;
					mediaItem.meta = meta;
					mediaItem.ico_picture = ico_picture;
				}
			}
		} catch(NullPointerException e) {

		}
		return mediaItem;
	}
	
	/**
	 * Starts as an AUDIO row and switches to VIDEO_ITEM when mime begins with "video". Returns
	 * null when medias is absent or JSON null, or when any lookup throws NullPointerException,
	 * such as a missing id entry or field. A JSON-null entry for the id returns a row with only
	 * its type set.
	 */
	private PostStoryItem parseMedia(String eachContent, JsonObject json) {
		try {
			PostStoryItem mediaItem = new PostStoryItem(PostStoryItem.TYPE.AUDIO);
			String id = eachContent.replace("bill_media_", "");

			JsonElement jsonArray = json.getAsJsonObject().get("medias");
			if(!jsonArray.isJsonNull()) {
				if(!jsonArray.getAsJsonObject().get(id).isJsonNull()) {
					JsonObject mediaObj = jsonArray.getAsJsonObject().get(id).getAsJsonObject();

					String mediaPath   = mediaObj.get("media").isJsonNull()       ? "" : mediaObj.get("media").getAsString();
					if(!TextUtils.isEmpty(mediaPath)) { mediaPath = ApiConfig.baseUrl + mediaPath.substring(1); }
					String price       = mediaObj.get("price").isJsonNull()       ? "" : mediaObj.get("price").getAsString();
					String description = mediaObj.get("description").isJsonNull() ? "" : mediaObj.get("description").getAsString();
					String mime        = mediaObj.get("mime").isJsonNull()        ? "" : mediaObj.get("mime").getAsString();

					String artist     = "";
					String songTitle  = "";
					String meta       = "";
					// meta is itself a JSON string. A non-empty object must hold artist and title,
					// otherwise the lookup throws and the method returns null. With no meta, label
					// becomes " - ".
					if(!mediaObj.get("meta").isJsonNull()) {
						meta = mediaObj.get("meta").getAsString();
						JsonObject mediaData = gson.fromJson(meta, JsonObject.class);
						if(mediaData.size()>0) {
							artist = mediaData.get("artist").getAsString();
							songTitle = mediaData.get("title").getAsString();
						}
					}

					mediaItem.id = id;
					mediaItem.google_sku = mediaObj.get("google_sku").isJsonNull() ? "" : mediaObj.get("google_sku").getAsString();
					mediaItem.mediaPath = mediaPath;
					mediaItem.price = price;
					mediaItem.desc = description;
					mediaItem.label = artist+" - "+songTitle;
					mediaItem.meta = meta;

					if(mime != null && mime.startsWith("video")) {
						mediaItem.type = PostStoryItem.TYPE.VIDEO_ITEM;
						mediaItem.videoItemUrl = mediaPath;
						mediaItem.videoItemTitle = songTitle;
						mediaItem.videoItemArtist = artist;
					}
				}
				return mediaItem;
			}
		} catch (NullPointerException ex) {
		}
		return null;
	}

	/**
	 * Returns "" when pictures, the id entry or the picture key is absent, or when picture is JSON
	 * null. Otherwise it returns the stored path without its first character, appended to the base
	 * URL.
	 */
	String getImageUrlById(JsonObject json, String id) {
		String url = "";
		try {
			JsonObject jsonObj = json.getAsJsonObject().get("pictures").getAsJsonObject().get(id).getAsJsonObject();
			if(!jsonObj.get("picture").isJsonNull()) {
				url = jsonObj.get("picture").getAsString();
				url = ApiConfig.baseUrl + url.substring(1);
			}
		} catch (NullPointerException ex) {

		}
		return url;
	}
	
	/**
	 * Resets stat, both feed lists, the bought ids and searchCount; searchKeyword and isSearchMode
	 * keep their values.
	 */
	public void clearData() {
		this.stat = null;
		mStoryFeeds.clear();
		mStorySearch.clear();
		searchCount = 0;
		mBoughtStories.clear();
		mBoughtMedias.clear();
	}
	
	/**
	 * An empty or null string removes the key instead of storing it; commit writes synchronously,
	 * so the change is persisted by the time this returns.
	 */
	public void setCacheStat(String jsonString) {
		if(TextUtils.isEmpty(jsonString)) {
			SharedPrefs.getPreferences().edit().remove(PREF_STORIES_INIT_STAT).commit();
		} else {
			SharedPrefs.getPreferences().edit().putString(PREF_STORIES_INIT_STAT, jsonString).commit();
		}
	}
	
	public void setCacheListIn(String jsonString) {
		if(TextUtils.isEmpty(jsonString)) {
			SharedPrefs.getPreferences().edit().remove(PREF_STORIES_INIT_LIST_IN).commit();
		} else {
			SharedPrefs.getPreferences().edit().putString(PREF_STORIES_INIT_LIST_IN, jsonString).commit();
		}
	}
	
	/**
	 * Returns null when nothing is cached.
	 */
	public String getCacheStat() {
		return SharedPrefs.getPreferences().getString(PREF_STORIES_INIT_STAT, null);
	}
	
	public String getCacheListIn() {
		return SharedPrefs.getPreferences().getString(PREF_STORIES_INIT_LIST_IN, null);
	}
	
	/**
	 * Bought ids and count are read before stories. A non-empty page is appended, or replaces the
	 * list when needToClear is set; an empty page clears the list whatever needToClear says.
	 */
	public void parseStorySearch(JsonObject json, boolean needToClear) {
		// parse additional data
		parseBoughtData(json);

        // search count data
        JsonElement countElement = json.get("count");
        if(countElement!=null && !countElement.isJsonNull()) {
            searchCount = countElement.getAsInt();
        }

        // searched stories
        ArrayList<Feed> stories = parseStory(json);
        if(stories.size()>0) {
            if(needToClear) {
                mStorySearch.clear();
            }
            mStorySearch.addAll(stories);
        } else {
            mStorySearch.clear();
        }
	}
	
	/**
	 * With a count of 0, as after clearData, this is true even for an empty list; an absent count
	 * keeps the previous total.
	 */
	public boolean isAllSearchFetched() {
		return mStorySearch.size() >= searchCount;
	}
	
	public void parseBoughtData(JsonObject json) {
		JsonElement jsonDataBoughtMedias  = json.get("bought_medias");
		JsonElement jsonDataBoughtStories = json.get("bought_stories");

		if(jsonDataBoughtMedias!=null && !jsonDataBoughtMedias.isJsonNull()) {
			// getAsJsonArray throws if the field is not an array, and each element must be
			// convertible to a string.
			for(JsonElement eachBoughtEl : jsonDataBoughtMedias.getAsJsonArray()) {
				String eachBought = eachBoughtEl.getAsString();
				mBoughtMedias.add(eachBought);
			}
		}

		if(jsonDataBoughtStories!=null && !jsonDataBoughtStories.isJsonNull()) {
			for(JsonElement eachBoughtEl : jsonDataBoughtStories.getAsJsonArray()) {
				String eachBought = eachBoughtEl.getAsString();
				mBoughtStories.add(eachBought);
			}
		}
	}
	
	/**
	 * Does the same bought-id merge as parseBoughtData plus the count update from
	 * parseStorySearch, without touching the story lists.
	 */
	public void parseAdditionalData(JsonObject json) {
		// bought medias
		JsonElement boughtMediasElement = json.get("bought_medias");
		JsonElement boughtStoriesElement = json.get("bought_stories");
		JsonElement countElement = json.get("count");

		if(boughtMediasElement!=null && !boughtMediasElement.isJsonNull()) {
			for(JsonElement eachBoughtEl : boughtMediasElement.getAsJsonArray()) {
				String eachBought = eachBoughtEl.getAsString();
				mBoughtMedias.add(eachBought);
			}
		}

		if(boughtStoriesElement!=null && !boughtStoriesElement.isJsonNull()) {
			for(JsonElement eachBoughtEl : boughtStoriesElement.getAsJsonArray()) {
				String eachBought = eachBoughtEl.getAsString();
				mBoughtStories.add(eachBought);
			}
		}

		if(countElement != null && !countElement.isJsonNull()) {
			searchCount = countElement.getAsInt();
		}
	}
	
	/**
	 * A story counts as owned without a purchase when it is not private and has no price;
	 * otherwise its id must be in mBoughtStories.
	 */
	public boolean hasBought(Feed feed) {
		if((!feed.is_private) && TextUtils.isEmpty(feed.price)) {
			return true;
		} else {
			return mBoughtStories.contains(feed.id);
		}
	}
	
	/**
	 * Reads only the first entry of the category JSON. A non-null value is used as the name, while
	 * a null value makes its key an id that is looked up in the app's category map for its title.
	 * Example: {"5":null} with categories {"5":{"title":"News"}} yields "News". Empty input or any
	 * exception yields "".
	 */
	public String getStoryCategory(String mCategoryString) {
		String storyCategory = "";

		if(!TextUtils.isEmpty(mCategoryString)) {
			try {
				AppInfo appInfo = SharedPrefs.getInstance().getObject(AppInfo.class);
				JsonObject jsonDataAllCategory = new Gson().fromJson(appInfo.categories, JsonObject.class);
				JsonObject jsonDataCategory = new Gson().fromJson(mCategoryString, JsonObject.class);

				// get name string that need to display
				String categoryName = null;
				if(jsonDataAllCategory != null && jsonDataCategory != null) {
					for (Map.Entry<String, JsonElement> mEntry : jsonDataCategory.entrySet()) {
						if (!mEntry.getValue().isJsonNull()) {
							categoryName = mEntry.getValue().getAsString();
						} else {
							String tempId = mEntry.getKey();
							categoryName = jsonDataAllCategory.getAsJsonObject(tempId).get("title").getAsString();
						}
						break;
					}
				}

				if(!TextUtils.isEmpty(categoryName)) {
					storyCategory += categoryName;
				}
			} catch(Exception ex) {

			}
		}

		return storyCategory;
	}
}
