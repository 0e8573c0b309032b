/*
 * Binds a list of saved Content records to rows of the sclist layout, each showing the author,
 * title and text, plus an image when the record has a picture URL. Each row carries three actions:
 * tapping the image opens ImageActivity with the URL, text and title; the share button sends the
 * picture or text through UMSnsService, falling back to the system share chooser in showInfo; the
 * delete button removes the record from the database by id. A long press on a row with text copies
 * that text to the clipboard. The list is held by reference and is swapped through
 * setContentsData, after which the activity calls notifyDataSetChanged.
 */
package com.daldevio.caoegg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldevio.caoegg.Constans;
import com.daldevio.caoegg.R;
import com.daldevio.caoegg.entity.Content;
import com.daldevio.caoegg.sql.DatabaseService;
import com.daldevio.caoegg.util.SyncImageLoader;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ShouCangAdapter extends BaseAdapter {

	private Context mContext;
	AsyncImageLoader asyncImageLoader;
	private LayoutInflater mInflater;
	private List<Content> contentsData;
	private DatabaseService mDatabaseService;

	private String TAG = "jack";

	public ShouCangAdapter(Context context, ListView lvBooks,
			List<Content> contentsData, DatabaseService mDatabaseService) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.contentsData = contentsData;
		asyncImageLoader = new AsyncImageLoader();
		this.mDatabaseService = mDatabaseService;
	}

	public int getStyle() {
		return Constans.getVlist();
	}

	@Override
	public int getCount() {
		return contentsData.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing; a negative position still
		// goes to List.get.
		return (position >= getCount()) ? null : contentsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so every listener created below captures only this
		// position's record.
		View view = mInflater.inflate(R.layout.sclist, null);
		ViewCache holder = new ViewCache();

		holder.iv = (ImageView) view.findViewById(R.id.img);
		holder.sItemTitle = (TextView) view.findViewById(R.id.title);
		holder.sItemInfo = (TextView) view.findViewById(R.id.info);
		holder.author = (TextView) view.findViewById(R.id.author);

		final Content cc = contentsData.get(position);
		final String title = cc.getTitle();
		final String content = cc.getContents();
		String pinglunurl = cc.getPinglunurl();

		final String picurl = cc.getPicurl();
		// The row's tag holds the record's database id as an Integer.
		view.setTag(Integer.valueOf(cc.getId()));
		holder.author.setText(cc.getAuthor());
		holder.sItemTitle.setText(title);
		holder.sItemInfo.setText(content);
		// An image is requested only when the URL is longer than 3 characters. A non-null return
		// is shown at once; otherwise the callback sets the drawable on this same ImageView when
		// loading finishes.
		if (picurl != null && picurl.length() > 3) {
			Drawable cacheImage = asyncImageLoader.loadDrawable(picurl,
					holder.iv, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			if (cacheImage != null) {
				holder.iv.setImageDrawable(cacheImage);
			}
		}

		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (picurl != null && picurl.length() > 3) {
					// 做图像显示
					Intent intent = new Intent(mContext, ImageActivity.class);
					Bundle b = new Bundle();
					b.putString("picurl", picurl);
					b.putString("content", content);
					b.putString("title", title);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			}
		});
		ImageButton btn = (ImageButton) view.findViewById(R.id.view_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			// The share caption is the non-blank content, else the non-blank title, else the fixed
			// app name.
			private String getStr() {
				String str = "草蛋神器";
				if (content != null && content.trim().length() > 0) {
					str = content;
				} else if (title != null && title.trim().length() > 0) {
					str = title;
				}
				return str;
			}

			public void onClick(View v) {
				// The share path depends on length thresholds. A URL longer than 5 characters
				// downloads the bitmap, encodes it as PNG at quality 100 and shares the bytes with
				// the caption, and any exception there falls back to the chooser. Otherwise, text
				// longer than 4 characters after trimming is shared alone, and anything shorter
				// goes to the chooser. For example, a 4-character URL still shows in the row,
				// because it passes the check above 3, but it is never shared as an image.
				if (picurl != null && picurl.length() > 5) {
					try {
						Bitmap bmp = SyncImageLoader.getImageFromUrl(picurl);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] picture = stream.toByteArray();
						UMSnsService.share(mContext, picture, getStr(), null);
					} catch (Exception e) {
						showInfo(content, title);
					}
				} else if (content != null && content.trim().length() > 4) {
					try {
						UMSnsService.share(mContext, content, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showInfo(content, title);
				}
			}

		});

		// The listener is only attached when there is non-blank text, and it returns true so the
		// long press is consumed.
		if (content != null && content.trim().length() > 0) {
			view.setClickable(true);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					Toast.makeText(mContext, "内容已复制", Toast.LENGTH_SHORT)
							.show();
					// 得到剪贴板管理器
					ClipboardManager cm = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(content + "  @来自草蛋神器");
					return true;
				}
			});
		}

		ImageButton scj = (ImageButton) view.findViewById(R.id.delete_b);

		scj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears before the delete is tried; a failure is only logged.
				Toast.makeText(mContext, "内容已删除", Toast.LENGTH_SHORT).show();
				try {
					// 删除一条纪录内容
					mDatabaseService.deleteScById(cc.getId());
				} catch (Exception e) {
					Log.i(TAG, "删除收藏:" + e.getMessage());
				}
			}
		});

		return view;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent with the title as subject and the content as body,
	 * then wraps it in a chooser so the user picks the target app.
	 */
	public void showInfo(String content, String title) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		// 设置弹出框标题
		mContext.startActivity(Intent.createChooser(intent, "草蛋分享"));

	}

	static class ViewCache {
		ImageView iv;
		TextView sItemTitle;
		TextView sItemInfo;
		TextView author;
	}

	public List<Content> getContentsData() {
		return contentsData;
	}

	/**
	 * Only the reference is replaced; the rows change once notifyDataSetChanged runs, which the
	 * activity's handler does right after this call.
	 */
	public void setContentsData(List<Content> contentsData) {
		this.contentsData = contentsData;
	}
}
