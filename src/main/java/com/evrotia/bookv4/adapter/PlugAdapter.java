/*
 * Fills a plugin list, one row per PluginInfo, and marks each row as launchable or installable
 * depending on which plugin packages appear in the PluginBean list. The constructor and setDatas
 * run checkPlugin, which sets the has* flags and writes them to shared preferences. getView reads
 * those flags to give each row either an open action or an install action. Tapping an install row
 * opens a ReaderDialog whose confirm callback, onDialogClick, starts a DownLoadApkUtil download.
 * Results come back through the Handler to handleMessage, which renames the finished file to .apk
 * and hands it to the system installer.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.been.PluginBean;
import com.evrotia.bookv4.been.PluginInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.DownLoadApkUtil;
import com.evrotia.bookv4.ui.BookSearchActivity;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the dialog listener and the Handler callback, so one instance links row taps,
 * dialog confirmation and download completion.
 */
public class PlugAdapter extends BaseAdapter implements
		ReaderDialog.OnDialogClickListenerTwo, Handler.Callback {
	/**
	 * Rows in display order. The last row is always drawn as the generic placeholder; every other
	 * row is looked up by its numeric Id.
	 */
	private ArrayList<PluginInfo> datas;
	/**
	 * Row icons indexed by plugin Id minus one: 1 read, 2 transcoding, 3 voice, 4 theme, 5 font, 6
	 * listen.
	 */
	private List<Drawable> drawables;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Installed flags, recomputed by checkPlugin. Only hasTxt, hasTransCoding and hasVoiceBook
	 * change how rows are drawn; hasFont and hasTheme are only written to preferences.
	 */
	private boolean hasTxt;
	private boolean hasFont;
	private boolean hasTheme;
	private boolean hasVoiceBook;
	private boolean hasTransCoding;
	/**
	 * The dialog currently shown, kept so showDilog can cancel it before opening another.
	 */
	private ReaderDialog readerDialog;
	/**
	 * Bound to the looper of the thread that builds the adapter, so messages sent to it reach
	 * handleMessage on that thread, which then shows toasts and starts activities.
	 */
	private Handler handler;

	public PlugAdapter(Context context, ArrayList<PluginInfo> datas,
			List<PluginBean> pluginBeans) {
		this.datas = datas;
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		handler = new Handler(this);
		// checkPlugin and initIcon both use context, so they must run after it is assigned.
		checkPlugin(pluginBeans);
		initIcon();
	}

	private void checkPlugin(List<PluginBean> pluginBeans) {
		// Flags are cleared first so that a plugin missing from the new list is reported as not
		// installed.
		hasTxt = hasFont = hasTheme = hasVoiceBook = hasTransCoding = false;
		// With a null or empty list the flags stay false, but the stored preferences keep their
		// earlier values because the writes below are skipped.
		if (pluginBeans != null && pluginBeans.size() > 0) {
			for (PluginBean pluginBean : pluginBeans) {
				// Beans are matched by exact package name. Unknown packages are ignored, and a
				// duplicate just sets the same flag again.
				if ("com.evrotia.nativereaderplugin".equals(pluginBean.getPakageName())) {
					hasTxt = true;
				} else if ("com.evrotia.fontplugin".equals(pluginBean
						.getPakageName())) {
					hasFont = true;
				} else if ("com.evrotia.themeplugin".equals(pluginBean
						.getPakageName())) {
					hasTheme = true;
				} else if ("com.evrotia.voicebookplugin".equals(pluginBean
						.getPakageName())) {
					hasVoiceBook = true;
				} else if ("com.evrotia.transcodingplugin".equals(pluginBean
						.getPakageName())) {
					hasTransCoding = true;
				}
			}
			// Each flag is written to the bookrack preferences under its own key, true or false,
			// on every call with a non-empty list.
			if (hasTxt) {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"native_plug", true);
			} else {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"native_plug", false);
			}
			if (hasFont) {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"font_plug", true);
			} else {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"font_plug", false);
			}
			if (hasTheme) {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"theme_plug", true);
			} else {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"theme_plug", false);
			}
			if (hasVoiceBook) {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"voicebook_plug", true);
			} else {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"voicebook_plug", false);
			}
			if (hasTransCoding) {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"transcoding_plug", true);
			} else {
				SharePreferenceUtils.putBoolean(context,
						"bookrack",
						"transcoding_plug", false);
			}

		}
	}

	/**
	 * Despite its name, this refreshes only the installed flags from the new beans; the row list
	 * is unchanged. notifyDataSetChanged redraws the rows with the new flags.
	 */
	public void setDatas(List<PluginBean> pluginBeans) {
		checkPlugin(pluginBeans);
		notifyDataSetChanged();
	}

	/**
	 * Bounds are set on each drawable because setCompoundDrawables draws nothing without them. The
	 * add order fixes the Id-to-icon mapping that getView relies on.
	 */
	private void initIcon() {
		drawables = new ArrayList<Drawable>();
		Drawable readPlug = context.getResources().getDrawable(
				R.drawable.read_plug);
		readPlug.setBounds(0, 0, readPlug.getMinimumWidth(),
				readPlug.getMinimumHeight());
		drawables.add(readPlug);
		Drawable transcodingPlug = context.getResources().getDrawable(
				R.drawable.transcoding_plug);
		transcodingPlug.setBounds(0, 0, transcodingPlug.getMinimumWidth(),
				transcodingPlug.getMinimumHeight());
		drawables.add(transcodingPlug);
		Drawable voicePlug = context.getResources().getDrawable(
				R.drawable.voice_plug);
		voicePlug.setBounds(0, 0, voicePlug.getMinimumWidth(),
				voicePlug.getMinimumHeight());
		drawables.add(voicePlug);
		Drawable themePlug = context.getResources().getDrawable(
				R.drawable.theme_plug);
		themePlug.setBounds(0, 0, themePlug.getMinimumWidth(),
				themePlug.getMinimumHeight());
		drawables.add(themePlug);
		Drawable fontPlug = context.getResources().getDrawable(
				R.drawable.font_plug);
		fontPlug.setBounds(0, 0, fontPlug.getMinimumWidth(),
				fontPlug.getMinimumHeight());
		drawables.add(fontPlug);
		Drawable listenPlug = context.getResources().getDrawable(
				R.drawable.listen_plug);
		listenPlug.setBounds(0, 0, listenPlug.getMinimumWidth(),
				listenPlug.getMinimumHeight());
		drawables.add(listenPlug);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are recycled, so every property set below, including click listeners, must be reset
		// for each position. Otherwise a reused row keeps the previous plugin's action.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.plug_item, null);
			viewHolder.action_tv = (TextView) convertView
					.findViewById(R.id.plug_action);
			viewHolder.plug_name = (TextView) convertView
					.findViewById(R.id.plug_name);
			viewHolder.download_progress = (ProgressBar) convertView
					.findViewById(R.id.download_progress);
			viewHolder.info = (ImageView) convertView.findViewById(R.id.info);
			viewHolder.action_layout = (RelativeLayout) convertView
					.findViewById(R.id.action_layout);
			viewHolder.right_btn = (ImageView) convertView
					.findViewById(R.id.right_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PluginInfo pluginInfo = datas.get(position);
		viewHolder.plug_name.setText(pluginInfo.Title);

		// id stays 0 for the last row, which sends that row to the default branch of the switch
		// below.
		int id = 0;
		// The last row always gets the generic icon, whatever its Id.
		if (position == datas.size() - 1) {
			Drawable elsePlug = context.getResources().getDrawable(
					R.drawable.else_plug);
			elsePlug.setBounds(0, 0, elsePlug.getMinimumWidth(),
					elsePlug.getMinimumHeight());
			viewHolder.plug_name.setCompoundDrawables(elsePlug, null, null,
					null);
		} else {
			// Every other row needs a numeric Id from 1 to 6; for example, Id "3" picks
			// drawables.get(2), the voice icon. A non-numeric Id throws NumberFormatException, and
			// an Id outside 1 to 6 throws IndexOutOfBoundsException.
			id = Integer.valueOf(pluginInfo.Id);
			viewHolder.plug_name.setCompoundDrawables(drawables.get(id - 1),
					null, null, null);
		}
		String action_tips = "";
		// info is made visible here and hidden only in the default branch, so a recycled
		// placeholder row gets it back.
		viewHolder.info.setVisibility(View.VISIBLE);
		// Only Ids 1 to 3 have actions. Ids 4 to 6 and the last row fall through to default.
		switch (id) {
		case 1:
			if (hasTxt) {
				action_tips = context.getResources().getString(
						R.string.import_novel);
				viewHolder.download_progress.setVisibility(View.GONE);
				setActionTv(true, 1, viewHolder, null,
						action_tips);
			} else {
				// When the plugin is not installed, the row's progress bar is shown and handed to
				// setActionTv, which passes it on to the install dialog and the download.
				viewHolder.download_progress.setVisibility(View.VISIBLE);
				setActionTv(false, 1, viewHolder,
						viewHolder.download_progress, action_tips);
			}
			break;
		case 2:
			if (hasTransCoding) {
				action_tips = context.getResources().getString(
						R.string.search_now);
				viewHolder.download_progress.setVisibility(View.GONE);
				setActionTv(true, 2, viewHolder,
						null, action_tips);
			} else {
				viewHolder.download_progress.setVisibility(View.VISIBLE);
				setActionTv(false, 2, viewHolder,
						viewHolder.download_progress, action_tips);
			}
			break;
		case 3:
			if (hasVoiceBook) {
				action_tips = context.getResources().getString(
						R.string.belle_voice);
				viewHolder.download_progress.setVisibility(View.GONE);
				setActionTv(true, 3, viewHolder, null,
						action_tips);
			} else {
				viewHolder.download_progress.setVisibility(View.VISIBLE);
				setActionTv(false, 3, viewHolder,
						viewHolder.download_progress, action_tips);
			}
			break;
		// Rows without an action show the expect text with no progress bar, info icon or
		// background. The listener is set to null so a recycled row drops any earlier click
		// handler.
		default:// 其他
			viewHolder.download_progress.setVisibility(View.GONE);
			viewHolder.info.setVisibility(View.GONE);
			viewHolder.action_tv.setText(context.getResources().getString(
					R.string.expect));
			viewHolder.action_tv.setTextColor(context.getResources().getColor(
					R.color._fffff2));
			viewHolder.right_btn.setVisibility(View.INVISIBLE);
			viewHolder.action_layout.setBackgroundResource(0);
			viewHolder.action_layout.setOnClickListener(null);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView plug_name;
		TextView action_tv;
		ProgressBar download_progress;
		ImageView info;
		RelativeLayout action_layout;
		ImageView right_btn;
	}

	/**
	 * hasInstall chooses between an open action and an install action. index is the plugin Id from
	 * 1 to 3, and download_pb is null for installed plugins.
	 */
	private void setActionTv(boolean hasInstall, final int index,
			ViewHolder viewHolder, final ProgressBar download_pb,
			String action_tips) {
		if (hasInstall) {
			viewHolder.action_layout.setBackgroundResource(0);
			viewHolder.action_tv.setText(action_tips);
			viewHolder.action_tv.setTextColor(context.getResources().getColor(
					R.color._808080));
			viewHolder.right_btn.setVisibility(View.VISIBLE);
			// Tapping the action area launches the installed plugin chosen by index.
			viewHolder.action_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (index) {
					case 1:
						startTxt();
						break;
					case 2:
						startSearch();
						break;
					case 3:
						startVoice();
						break;
					default:
						break;
					}

				}
			});
			// The info icon opens a description dialog. With a null progress bar, its button reads
			// confirm and onDialogClick starts nothing.
			viewHolder.info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDilog(index, null);
				}
			});
		} else {
			// When the plugin is not installed, both the action area and the info icon open the
			// install dialog with this row's progress bar, and confirming it starts the download.
			viewHolder.action_layout
					.setBackgroundResource(R.drawable.plugin_item_tv_bg);
			viewHolder.action_tv.setText(context.getResources().getString(
					R.string.plug_install));
			viewHolder.action_tv.setTextColor(context.getResources().getColor(
					R.color._ff8126));
			viewHolder.right_btn.setVisibility(View.INVISIBLE);
			viewHolder.action_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDilog(index, download_pb);
				}
			});
			viewHolder.info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDilog(index, download_pb);
				}
			});

		}
	}

	/**
	 * context must be an Activity for these casts. The result returns to that Activity with
	 * request code 3.
	 */
	private void startTxt() {
		Intent it = new Intent("com.evrotia.nativereaderplugin.BookREActivity");
		it.addCategory(Intent.CATEGORY_DEFAULT);
		// The cached ggid value is passed to the reader plugin as an extra.
		it.putExtra("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
		it.setAction("com.evrotia.nativereaderplugin.BookREActivity");

		((Activity) context).startActivityForResult(it, 3);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);

	}

	/**
	 * Opens the in-app search screen with the same slide animation as startTxt.
	 */
	private void startSearch() {
		((Activity) context).startActivity(new Intent(context,
				BookSearchActivity.class));
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.alpha_out);

	}

	/**
	 * Launched by implicit action only. If nothing handles the action, startActivity throws
	 * ActivityNotFoundException.
	 */
	private void startVoice() {
		Intent it = new Intent();
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.setAction("com.evrotia.voicebook.main");
		((Activity) context).startActivity(it);
	}

	/**
	 * Builds a one-button ReaderDialog for plugin Id 1 to 3; any other value gives an empty title
	 * and body. The adapter is passed in as listener, together with pluginStyle and download_pb.
	 */
	private void showDilog(int pluginStyle, ProgressBar download_pb) {
		// Only one dialog is kept; any previous one is cancelled first.
		if (readerDialog != null) {
			readerDialog.cancel();
		}
		String plugin_content = "";
		String plugin_title = "";
		switch (pluginStyle) {
		case 1:
			plugin_content = context.getResources().getString(
					R.string.native_read_content);
			plugin_title = context.getResources().getString(R.string.native_read);
			break;
		case 2:
			plugin_content = context.getResources().getString(
					R.string.transform_content);
			plugin_title = context.getResources().getString(R.string.transform_read);
			break;
		case 3:
			plugin_content = context.getResources().getString(
					R.string.voice_content);
			plugin_title = context.getResources().getString(R.string.voice_read);
			break;
		default:
			break;
		}
		// A null progress bar means a description-only dialog with a confirm label. A non-null bar
		// gets the download-and-install label.
		String btn;
		if(download_pb == null){
			btn = context.getResources().getString(
					R.string.confirm_str);
		}else{
			btn = context.getResources().getString(
					R.string.down_install);
		}
		readerDialog = new ReaderDialog(context, R.style.readerDialog,
				ReaderDialog.DIALOG_TEXT_ONE_BUTTON_ONCLICK, R.drawable.read_plug_title,
				plugin_title, plugin_content, btn, this, pluginStyle,
				download_pb);
		readerDialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onDialogClick(int state, int which, final ProgressBar download_pb) {
		// Only a confirmed dialog that carries a progress bar starts a download. All other states,
		// and description-only dialogs, do nothing.
		if (state == ReaderDialog.DIALOG_CONFIRM) {
			if (download_pb != null) {
				String url = "";
				String downLoadPath = "";
				String fileLength = "-1";
				// Finds the row whose Id string equals which. If there is no match, url stays
				// empty and fileLength stays "-1".
				for (PluginInfo pluginInfo : datas) {
					if (pluginInfo.Id.equals("" + which)) {
						url = pluginInfo.DownUrl;
						if (!StringUtils.isEmpty(url)) {
							// The temporary name is the last URL segment up to .apk, plus .t; for
							// example, a URL ending in /p/voice_2.apk gives voice_2.t. The URL
							// must contain .apk after its last slash, or substring throws.
							downLoadPath = url.substring(
									url.lastIndexOf("/") + 1,
									url.indexOf(".apk"));
							downLoadPath += ".t";
						}
						fileLength = pluginInfo.Size;
						break;
					}
				}
				// The download receives this row's progress bar and the plugin Id, and reports
				// back through handler.
				download_pb.setVisibility(View.VISIBLE);
				DownLoadApkUtil downLoadApkUtil = new DownLoadApkUtil(handler,
						which, download_pb);
				downLoadApkUtil.execute(url, downLoadPath, fileLength);
			} else {
				return;
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case DownLoadApkUtil.DOWNLOAD_FAILED:
			Toast.makeText(context, R.string.apk_download_error,
					Toast.LENGTH_SHORT).show();
			break;
		// msg.obj must be an Object[] whose element 1 is the temporary file name, such as
		// voice_2.t.
		case DownLoadApkUtil.DOWNLOAD_FINISHED:// 下载完成
			if (null != msg.obj) {
				Object[] objects = (Object[]) msg.obj;
				if (objects.length > 1) {
					String downloadPath = (String) objects[1];
					String filePath = AppConfig.SDPATH + "download"
							+ File.separator + downloadPath;
					// Cuts the name at the first .t and adds .apk, so voice_2.t becomes
					// voice_2.apk in the same download folder.
					String newFilePath = downloadPath.substring(0,
							downloadPath.indexOf(".t"));
					newFilePath = AppConfig.SDPATH + "download" + File.separator
							+ newFilePath + ".apk";
					File newFile = new File(newFilePath);
					File apkfile = new File(filePath);
					if (apkfile.exists()) {
						apkfile.renameTo(newFile);
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setDataAndType(Uri.parse("file://" + newFile.toString()),
								"application/vnd.android.package-archive");
						context.startActivity(i);
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and a plain Handler
		// does nothing there.
		return false;
	}
}
