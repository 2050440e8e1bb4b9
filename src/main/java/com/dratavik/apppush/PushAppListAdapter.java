/*
 * Adapter for the promoted-app list; each row shows a name, intro, rating and icon. Icons come
 * from the shared LruCache. On a miss, getView shows the default icon and queues an
 * ImageDownloader on PushAppProxy's executor. The downloader tries ImageDB, then the network,
 * shrinks oversized bitmaps, stores the result in the DB and the cache, and calls
 * notifyDataSetChanged on the UI thread, so getView runs again and finds the bitmap. setVisiblePos
 * and positionIsVisible share a visible window under the adapter's lock, which lets background
 * downloads skip rows far off screen.
 */
package com.dratavik.apppush;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dratavik.apppush.PushAppProxy.PushApp;
import com.dratavik.ma_explore.PushAppApplication;
import com.dratavik.mxd2.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PushAppListAdapter extends BaseAdapter {
	static final String TAG = "PushAppListAdapter";
	public static final int COLOR_FOCUSED = -1;
	public static final int GRID_TYPE_NORMAL = 0;
	public static final int GRID_TYPE_FAV = 1;
	public static final int GRID_TYPE_RELATED = 2;

	/**
	 * Decoded once when the class loads; each constructor decodes it again and replaces this
	 * static value.
	 */
	private static Bitmap mDefaultIcon = BitmapFactory.decodeResource(
			PushAppApplication.getInstance().getResources(),
			R.drawable.default_icon);

	private List<PushApp> mPushAppList;
	private LayoutInflater mInflater;
	private int mFirstVisiblePos = 0;
	/**
	 * Until setVisiblePos is called, the window is positions 0 to 17, so with the 6-row margin
	 * positions up to 23 count as visible.
	 */
	private int mLastVisiblePos = 17;
	private Context mContext;
	private LruCache<String, Bitmap> mImageCache;
	private ImageDB mImageDB;
	
	public PushAppListAdapter(Activity activity, List<PushApp> pushAppList,
			LruCache<String, Bitmap> imageCache) {
		mContext = activity;
		mImageDB = PushAppApplication.getImageDB();
		mInflater = LayoutInflater.from(mContext);
		// A copy, so removing this app's entry leaves the caller's list unchanged.
		mPushAppList = new ArrayList<PushApp>(pushAppList);
		removeMeFromList(mPushAppList);
		mDefaultIcon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.default_icon);
		mImageCache = imageCache;
	}
	
	
	private void removeMeFromList(List<PushApp> pushAppList)
	{
		String myPkgName=mContext.getPackageName();
		// Iterates backwards so a removal does not shift entries that are still to be checked.
		for (int i = pushAppList.size() - 1; i >= 0; i--) {
			PushApp item = pushAppList.get(i);
			if (item.packet.equalsIgnoreCase(myPkgName)) {
				pushAppList.remove(i);
			}
		}
	}

	public void setVisiblePos(int firstVisible, int visibleCount) {
		synchronized (PushAppListAdapter.this) {
			mFirstVisiblePos = firstVisible;
			// For example, first 10 and count 8 give a window of 10 to 18.
			mLastVisiblePos = mFirstVisiblePos + visibleCount;
		}
	}

	public static Bitmap getDefaultImage() {
		return mDefaultIcon;
	}

	private boolean positionIsVisible(int pos) {
		synchronized (PushAppListAdapter.this) {
			// A margin of 6 on each side: a window of 10 to 18 accepts positions 4 to 24.
			return (pos >= mFirstVisiblePos - 6)
					&& (pos <= mLastVisiblePos + 6);
		}
	}

	public void resetAppList(List<PushApp> appList) {
		// Unlike the constructor, this uses the given list directly, without copying it or
		// removing this app.
		mPushAppList = appList;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mPushAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPushAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.neitui_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			holder.intro = (TextView) convertView
					.findViewById(R.id.item_introduce);
			holder.rate = (RatingBar) convertView
					.findViewById(R.id.ratingBar1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PushApp item = mPushAppList.get(position);
		holder.name.setText(item.name);
		holder.intro.setText(item.intro);
		holder.rate.setRating(item.rate);
		holder.icon.setImageBitmap(getImage(item.icon, position, true));
		holder.icon.setTag(Integer.valueOf(position));
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		ImageView icon;
		TextView intro;
		RatingBar rate;
	}

	/**
	 * This public variant never starts a download: a cache miss is logged and the default icon is
	 * returned.
	 */
	public Bitmap getImage(int position) {
		String imageUrl = mPushAppList.get(position).icon;

		return getImage(imageUrl, position, false);
	}

	/**
	 * Never returns null, because a cache miss always falls back to the default icon.
	 */
	private Bitmap getImage(String imageUrl, int position, boolean allowDownload) {
		Bitmap image = mImageCache.get(imageUrl);

		if (image == null) {
			if (allowDownload) {
				downloadImageAsync(imageUrl, position);

			} else {
				Log.d(TAG, "fail to get image: " + position + ", " + imageUrl);
			}

			image = mDefaultIcon;

		}

		return image;
	}

	private void downloadImageAsync(String url, int position) {
		ImageDownloader downloader = new ImageDownloader(url, position);
		PushAppProxy.getExecutor().execute(downloader);
	}

	private class ImageDownloader implements Runnable {
		private String mUrl;
		private int mPosition;

		public ImageDownloader(String url, int position) {
			mUrl = url;
			mPosition = position;
		}

		@Override
		public void run() {
			if (mUrl != null) {
				// Drops the task if the row scrolled well out of view before the task ran.
				if (!positionIsVisible(mPosition)) {
					Log.d(TAG, "mPosition1 is invisible: " + mPosition);
					return;
				}

				Bitmap image = mImageDB.geImage(mUrl);
				if (image == null) {

					// stagger the first downloads by position to give time to
					// the UI thread (that is, avoid blocking it completely.)
					try {
						// For example, position 5 waits 450 ms and position 17 waits 1050 ms;
						// positions 18 and above start at once.
						if (mPosition < 18) {
							Thread.sleep(mPosition * 50 + 200);
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					byte[] bytes = null;
					Log.d(TAG, "try network image: " + mPosition + ", " + mUrl);
					InputStream is = null;
					try {
						URL url = new URL(mUrl);
						is = (InputStream) url.getContent();
						if (is != null) {
							// Visibility is checked again after connecting; if the row is now out
							// of view, the stream is closed unread and image stays null.
							if (positionIsVisible(mPosition)) {

								bytes = Util.inputStreamToBytes(is);

								if (bytes != null) {
									image = BitmapFactory.decodeByteArray(
											bytes, 0, bytes.length);
								}
							}
						}
						if (is != null) {
							is.close();
						}

					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						Log.e(TAG, "OutOfMemoryError in ImageDownloader!");
					}

					if (image != null) {
						// For example, a 300 by 200 bitmap exceeds the width limit of 270 and is
						// scaled, and the scaled bitmap is stored. Within the limits, the raw
						// downloaded bytes are stored instead.
						if (image.getHeight() > PushAppProxy.IMAGE_MAX_HEIGHT
								|| image.getWidth() > PushAppProxy.IMAGE_MAX_WIDTH) {
							try {
								Bitmap newImage = Util.zoomBitmap(image,
										PushAppProxy.IMAGE_MAX_WIDTH,
										PushAppProxy.IMAGE_MAX_HEIGHT);
								// The original is recycled once the scaled copy exists, so only
								// the scaled bitmap is kept.
								image.recycle();

								image = newImage;
								mImageDB.addImage(mUrl, image);

							} catch (Exception e) {
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								Log.e(TAG, "OutOfMemoryError in zoomBitmap");
							}
						} else {
							if (bytes != null) {
								mImageDB.addImage(mUrl, bytes);
							}
						}

					}

				}
				// Also reached on an ImageDB hit. Refreshing the list makes getView read the
				// bitmap from the cache instead of the default icon.
				if (image != null) {
					mImageCache.put(mUrl, image);

					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {

							 notifyDataSetChanged();
						}
					});
					Log.d(TAG, "Image from BD OK: " + mPosition + ", " + mUrl);
				}
			}
		}
	}
}
