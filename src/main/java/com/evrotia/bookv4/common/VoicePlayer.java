package com.evrotia.bookv4.common;

import android.media.MediaPlayer;
import android.widget.BaseAdapter;

import com.evrotia.bookv4.been.VoiceData;

import java.io.IOException;

/**
 * 播放语音说说（VoicesInformalAdapter、UserCardAdapter 的一行）：点一下开始，再点一下或播完停止；
 * 点另一条先停下这一条。状态写在 VoiceData 上，由列表显示：isPop 弹出播放条，isLoading 正在取
 * 语音，isPlay 正在播放。
 */
public class VoicePlayer {
	private static MediaPlayer player;
	private static VoiceData current;
	private static BaseAdapter shownBy;

	public static void toggle(final VoiceData voice, final BaseAdapter adapter) {
		boolean same = voice == current;
		stop();
		if (same) {
			return;
		}
		current = voice;
		shownBy = adapter;
		voice.isPop = true;
		voice.isLoading = true;
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				if (p == player) {
					voice.isLoading = false;
					voice.isPlay = true;
					p.start();
					adapter.notifyDataSetChanged();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (p == player) {
					stop();
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				if (p == player) {
					stop();
				}
				return true;
			}
		});
		try {
			mp.setDataSource(voice.AudioUrl);
			mp.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			stop();
		}
		adapter.notifyDataSetChanged();
	}

	/** 停下正在播放的语音，收起它的播放条 */
	public static void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (current != null) {
			current.isPop = false;
			current.isLoading = false;
			current.isPlay = false;
			current = null;
			shownBy.notifyDataSetChanged();
		}
	}
}
