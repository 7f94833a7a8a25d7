/*
 * One row of a story's rendered content, where type selects which optional fields matter: text for
 * TEXT, imagePath and ico sizes for IMAGE, the videoItem fields for VIDEO_ITEM. Rows are created
 * by type through the public constructor and then filled in by the story parser. They can cross
 * Android components as a Parcelable whose write and read sequences mirror each other field by
 * field.
 */
package com.elveria.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PostStoryItem implements Parcelable {
	
	public enum TYPE {TEXT, IMAGE, HEADER, VIDEO, OPTION, FOOTER_OPTION, FOOTER, LOCKED, COVER, WHISPER, AUDIO, VIDEO_ITEM}
	
	public TYPE   type;
	public String coverTitle;
	public String text;
	public String imagePath;
	public String imagePathOri;
	public String videoPathOri;
	public String youtubeLink;
	public String id;
	public String meta;
	public String key;
	public String label;
	/**
	 * These are zero until set; the story parser writes -1 for a size that the server sends as
	 * JSON null.
	 */
	public int    ico_width;
	public int    ico_height;
	public String ico_picture;
	
	public String mediaPath;
	public String google_sku;
	public String desc;
	public String price;
	public String title;

	public String videoItemTitle;
	public String videoItemYTUrl;
	public String videoItemYTThumbnail;
	public String videoItemTrimmedMediaPath;
    public String videoItemCompressedMediaPath;
	public String videoItemArtist;
	public String videoItemUrl;

	public String location;
	public String date;

	public PostStoryItem(TYPE type) {
		this.type = type;
	}
	
	/**
	 * Prints only type and the five text and image fields to standard output, between separator
	 * lines; video, media and purchase fields are left out.
	 */
	public void logString() {
		System.out.println("===================================================================");
		System.out.println("type = "+type);
		System.out.println("coverTitle = "+coverTitle);
		System.out.println("text = "+text);
		System.out.println("imagePath = "+imagePath);
		System.out.println("imagePathOri = "+imagePathOri);
		System.out.println("meta = "+meta);
		System.out.println("===================================================================");
	}

	protected PostStoryItem(Parcel in) {
		// The enum was written with writeValue, which stores it as a Serializable, so it is read
		// back with readValue and cast; a null type round-trips as null.
		type = (TYPE) in.readValue(TYPE.class.getClassLoader());
		coverTitle = in.readString();
		text = in.readString();
		imagePath = in.readString();
		imagePathOri = in.readString();
		videoPathOri = in.readString();
		youtubeLink = in.readString();
		id = in.readString();
		meta = in.readString();
		key = in.readString();
		label = in.readString();
		ico_width = in.readInt();
		ico_height = in.readInt();
		ico_picture = in.readString();
		mediaPath = in.readString();
		google_sku = in.readString();
		desc = in.readString();
		price = in.readString();
		title = in.readString();
		videoItemTitle = in.readString();
		videoItemYTUrl = in.readString();
		videoItemYTThumbnail = in.readString();
		videoItemTrimmedMediaPath = in.readString();
		videoItemCompressedMediaPath = in.readString();
		videoItemArtist = in.readString();
		videoItemUrl = in.readString();
		location = in.readString();
		date = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every field must sit here at the same position as in the Parcel constructor; adding a
		// field to only one side shifts all later reads onto the wrong fields.
		dest.writeValue(type);
		dest.writeString(coverTitle);
		dest.writeString(text);
		dest.writeString(imagePath);
		dest.writeString(imagePathOri);
		dest.writeString(videoPathOri);
		dest.writeString(youtubeLink);
		dest.writeString(id);
		dest.writeString(meta);
		dest.writeString(key);
		dest.writeString(label);
		dest.writeInt(ico_width);
		dest.writeInt(ico_height);
		dest.writeString(ico_picture);
		dest.writeString(mediaPath);
		dest.writeString(google_sku);
		dest.writeString(desc);
		dest.writeString(price);
		dest.writeString(title);
		dest.writeString(videoItemTitle);
		dest.writeString(videoItemYTUrl);
		dest.writeString(videoItemYTThumbnail);
		dest.writeString(videoItemTrimmedMediaPath);
        dest.writeString(videoItemCompressedMediaPath);
		dest.writeString(videoItemArtist);
		dest.writeString(videoItemUrl);
		dest.writeString(location);
		dest.writeString(date);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PostStoryItem> CREATOR = new Parcelable.Creator<PostStoryItem>() {
		@Override
		public PostStoryItem createFromParcel(Parcel in) {
			return new PostStoryItem(in);
		}

		@Override
		public PostStoryItem[] newArray(int size) {
			return new PostStoryItem[size];
		}
	};
}
