/*
 * Binds download records to list rows, showing progress, speed, size and an action label according
 * to each record's status code, with per-row and bulk pause, resume, cancel and clear actions.
 * getView reads each DownloadEntity and sometimes rewrites its status or bookkeeping fields. It
 * also attaches click handlers that change a record's status, persist it through DownloadDao, pass
 * the record to the network DownloadManager and refresh the list. In edit mode, section header
 * rows carry the bulk buttons. The list given to setDownloads is held by reference and is itself
 * shrunk when the user confirms a removal.
 */
package com.drasaza.market.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.CustomProgressBar;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount works before setDownloads is called.
	 */
	private List<DownloadEntity> downloads = new ArrayList<DownloadEntity>();
	private BaseActivity activity;
	private DownloadListener listener;
	private LayoutInflater inflater;

	/**
	 * When true, getView shows section headers with bulk buttons. Setting it does not redraw by
	 * itself.
	 */
	private boolean editMode = false;

	public DownloadAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置是否是编辑模式
	 * 
	 * @param editMode
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setDownloads(List<DownloadEntity> list) {
		// Stores the caller's list itself, so later removals in the dialog handlers change that
		// same list.
		this.downloads = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return downloads.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	public DownloadEntity getEntity(int position) {
		if (downloads != null && downloads.size() > 0 && position >= 0 && position < downloads.size()) {
			return downloads.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate item_download and cache their views in a ViewHolder tag, while recycled
		// rows reuse the tag. This is why every visibility, text and listener below is set again
		// on each call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_download, null);
			holder.photo = (DynamicImageView) convertView.findViewById(R.id.div_photo);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			holder.speedText = (TextView) convertView.findViewById(R.id.tv_speed);
			holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
			holder.nextStatusText = (TextView) convertView.findViewById(R.id.tv_next_status);
			holder.progressBar = (CustomProgressBar) convertView.findViewById(R.id.cpb);
			holder.zipProgressBar = (CustomProgressBar) convertView.findViewById(R.id.cpbforrezip);
			holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.ll_status);
			holder.closeLayout = (LinearLayout) convertView.findViewById(R.id.ll_close);
			holder.versionText = (TextView) convertView.findViewById(R.id.text_version);
			holder.processArea = (RelativeLayout) convertView.findViewById(R.id.rl_processArea);
			holder.promptText = (TextView) convertView.findViewById(R.id.tv_prompt);
			holder.promptLayout = (RelativeLayout) convertView.findViewById(R.id.rl_prompt);
			holder.pauseAllButton = (TextView) convertView.findViewById(R.id.pause_all);
			holder.cancelAllButton = (TextView) convertView.findViewById(R.id.cancel_all);
			holder.cleanAllButton = (TextView) convertView.findViewById(R.id.clean_all);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly instead of through getEntity, so position must be in range.
		final DownloadEntity entity = downloads.get(position);
		if (entity != null) {
			// An installed version code of -1 is treated as not installed. A status -1 record
			// whose exact version is installed is promoted to status 2 before anything is drawn.
			int versionCode = NetworkUtils.getInstalledVersionCode(activity, entity.getPackageName());
			if (entity.getStatus() == -1 && versionCode != -1 && versionCode == entity.getVersionCode()) {
				entity.setStatus(2);
			}
			activity.registerImageView(holder.photo);
			holder.photo.setAgentValue(20.0F);
			holder.photo.setmBorderWidth(0);
			holder.photo.setNeedCircle(true);
			holder.photo.loadImage(entity.getIcon());
			holder.titleText.setText(entity.getTitle());
			holder.statusText.setTag(entity);
			holder.statusText.setTextColor(AppSettings.getSkinColor(activity));
			// A status 0 download is paused while the dialog is open: status becomes 1, is
			// persisted and is dispatched. Confirm removes the record from the manager and from
			// this list. Cancel returns any record that is not finished to status 0 and both
			// dispatches and enqueues it. The extra "also delete package" choice deletes the
			// files.
			holder.closeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (entity.getStatus() == 0) {
						entity.setStatus(1);
						DownloadDao.updateStatus(activity, entity);
						com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, entity);
					}
					String text = "";
					if (entity.getStatus() == 2) {
						text = "是否删除该下载记录和安装包";
					} else {
						text = "是否取消下载" + entity.getTitle();
					}
					ToastUtil.showDialog(activity, "删除下载任务", text, "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadManager.removeDownload(activity, entity);
							downloads.remove(entity);
							notifyDataSetInvalidated();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (entity.getStatus() == 2) {
								return;
							}
							entity.setStatus(0);
							DownloadDao.updateStatus(activity, entity);
							com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, entity);
							com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, entity);
						}
					}, true, true, "同时删除应用安装包", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadManager.deleteDownloadFiles(activity, entity);
						}
					});
				}
			});
			// Headers are hidden first because a recycled row may still show one from an earlier
			// position.
			holder.promptText.setVisibility(View.GONE);
			holder.promptLayout.setVisibility(View.GONE);
			if (editMode == true) {
				// Row 0 always heads the list; its label and buttons depend on whether the first
				// record is finished (status 2).
				if (position == 0) {
					holder.promptText.setVisibility(View.VISIBLE);
					holder.promptLayout.setVisibility(View.VISIBLE);
					if (entity.getStatus() == 2) {
						holder.promptText.setText("已下载");
						holder.cleanAllButton.setVisibility(View.VISIBLE);
						holder.cancelAllButton.setVisibility(View.GONE);
						holder.pauseAllButton.setVisibility(View.GONE);
					} else {
						holder.promptText.setText("下载中");
						holder.cleanAllButton.setVisibility(View.GONE);
						holder.cancelAllButton.setVisibility(View.VISIBLE);
						holder.pauseAllButton.setVisibility(View.VISIBLE);
						// hasDownloading is true when any record has status 1, and the label then
						// offers to start all.
						if (hasDownloading()) {
							holder.pauseAllButton.setText("全部开始");
						} else {
							holder.pauseAllButton.setText("全部暂停");
						}
						final ViewHolder holderCopy = holder;
						// If any record has status 1, every status 1 record goes to 0 and is
						// enqueued. Otherwise every status 0 record goes to 1 and is dispatched.
						// The label is flipped through holderCopy, a final copy that the anonymous
						// class can capture.
						holder.pauseAllButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (hasDownloading()) {
									if (downloads != null && downloads.size() > 0) {
										for (DownloadEntity entity : downloads) {
											if (entity.getStatus() == 1) {
												entity.setStatus(0);
												com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, entity);
												DownloadDao.updateStatus(activity, entity);
											}
										}
										notifyDataSetChanged();
										holderCopy.pauseAllButton.setText("全部暂停");
									}
								} else {
									if (downloads != null && downloads.size() > 0) {
										for (DownloadEntity entity : downloads) {
											if (entity.getStatus() == 0) {
												entity.setStatus(1);
												DownloadDao.updateStatus(activity, entity);
												com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, entity);
											}
										}
										notifyDataSetChanged();
										holderCopy.pauseAllButton.setText("全部开始");
									}
								}
							}
						});
						holder.cancelAllButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Collects status 0 and status 1 records, pausing the status 0
								// ones at once. Confirm removes each from the manager, deletes its
								// files and drops it from the list, then invalidates the view.
								// Cancel sets every collected record to 0 and dispatches and
								// enqueues it. If nothing is collected, no dialog appears.
								if (downloads != null && downloads.size() > 0) {
									final List<DownloadEntity> list = new ArrayList<DownloadEntity>();
									// 下载中或者暂停
									for (DownloadEntity entity : downloads) {
										if (entity.getStatus() == 0) {
											list.add(entity);
											entity.setStatus(1);
											DownloadDao.updateStatus(activity, entity);
											com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, entity);
										}
										else if (entity.getStatus() == 1) {
											list.add(entity);
										}
									}
									if (list.size() > 0) {
										ToastUtil.showDialog(activity, "取消下载任务", "是否取消所有下载任务", "确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												for (DownloadEntity entity : list) {
													DownloadManager.removeDownload(activity, entity);
													DownloadManager.deleteDownloadFiles(activity, entity);
													downloads.remove(entity);
												}
												notifyDataSetInvalidated();
											}
										}, "取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												for (DownloadEntity entity : list) {
													entity.setStatus(0);
													DownloadDao.updateStatus(activity, entity);
													com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, entity);
													com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, entity);
												}
											}
										});
									}
								}
							}
						});
					}
				} else {
					// 上一个item的状态不等于当前的状态，且当前状态为完成
					if (getEntity(position - 1).getStatus() != entity.getStatus() && (entity.getStatus() == 2)) {
						// On later rows, a finished header appears where the status turns to 2
						// from the previous row's. For statuses 0,1,2,2, headers appear on row 0
						// and row 2 only.
						holder.promptText.setVisibility(View.VISIBLE);
						holder.promptLayout.setVisibility(View.VISIBLE);
						holder.promptText.setText("已下载");
						holder.cleanAllButton.setVisibility(View.VISIBLE);
						holder.cancelAllButton.setVisibility(View.GONE);
						holder.pauseAllButton.setVisibility(View.GONE);
					}
				}
				// Attached on every edit-mode row, though the button is shown only on a finished
				// header. It gathers all status 2 records and, on confirm, removes them from the
				// manager and the list, while the extra choice deletes their files.
				holder.cleanAllButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final List<DownloadEntity> list = new ArrayList<DownloadEntity>();
						if (downloads != null && downloads.size() > 0) {
							for (DownloadEntity entity : downloads) {
								if (entity.getStatus() == 2) {
									list.add(entity);
								}
							}
							if (list.size() > 0) {
								ToastUtil.showDialog(activity, "清除全部", "是否清除所有已下载游戏", "确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										for (DownloadEntity entity : list) {
											DownloadManager.removeDownload(activity, entity);
											downloads.remove(entity);
										}
										notifyDataSetInvalidated();
									}
								}, "取消", null, true, true, "同时删除应用安装包", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										for (DownloadEntity entity : list) {
											DownloadManager.deleteDownloadFiles(activity, entity);
										}
									}
								});
							}
						}
					}
				});
			}
			// Captured so the action handler below can relabel this row's pause-all button.
			final ViewHolder holderCopy = holder;
			// Network type 0 is handled as non-wifi. For status 1 or -1 on that network with the
			// wifi reminder setting on, handleDownload waits for confirmation in a dialog. Every
			// other case calls it at once, sends the action-14 broadcast and refreshes. The direct
			// calls on network 0 return early, so the pause-all label is recomputed only on other
			// networks or right after the dialog is shown.
			holder.nextStatusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int net = NetworkUtils.getNetworkType(activity);
					// 非wifi,开启流量提醒
					if (net == 0) {
						// 暂停或未下载时判定是否需要流量提醒，其他状态直接操作
						if (entity.getStatus() == 1 || entity.getStatus() == -1) {
							if (!AppSettings.isWifiRemind(activity)) {
								AppButtonText.handleDownload(activity, entity);
								Intent intent = new Intent(ActionReceiver.actionFor(activity, 14));
								activity.sendBroadcast(intent);
								notifyDataSetChanged();
								return;
							} else {
								ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										AppButtonText.handleDownload(activity, entity);
										Intent intent = new Intent(ActionReceiver.actionFor(activity, 14));
										activity.sendBroadcast(intent);
										notifyDataSetChanged();
									}
								}, "取消", null);
							}
						} else {
							AppButtonText.handleDownload(activity, entity);
							Intent intent = new Intent(ActionReceiver.actionFor(activity, 14));
							activity.sendBroadcast(intent);
							notifyDataSetChanged();
							return;
						}
						// wifi情况直接下载
					} else {
						AppButtonText.handleDownload(activity, entity);
						Intent intent = new Intent(ActionReceiver.actionFor(activity, 14));
						activity.sendBroadcast(intent);
						notifyDataSetChanged();
					}
					if (hasDownloading()) {
						holderCopy.pauseAllButton.setText("全部开始");
					} else {
						holderCopy.pauseAllButton.setText("全部暂停");
					}
				}
			});
			// Sends the action-10 broadcast before opening the detail screen with this record as
			// an extra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActionReceiver.actionFor(activity, 10));
					activity.sendBroadcast(intent);
					Intent intent1 = new Intent(activity, AppDetailXuanTingActivity.class);
					intent1.putExtra("extra_app", entity);
					activity.startActivity(intent1);
				}
			});
			// From here on, status 0 gets the downloading layout and status 1 the paused or failed
			// layout. Any other status gets the finished layout or the unzip layout.
			holder.versionText.setText("版本:" + entity.getVersion());
			// 判断下载任务的状态
			if (entity.getStatus() == 0) {
				// 下载中状态
				holder.statusText.setText(getStatusText(entity.getStatus(), R.array.download_status));
				holder.processArea.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.zipProgressBar.setVisibility(View.GONE);
				if (entity.getSize() > 0) {
					// Percent is downloaded amount ×100 / (size ×1024). Size 2048 with 1,048,576
					// data downloaded gives 50, and the bar receives 50 and 50. If the data part
					// is still 0, the APK amount is used instead. The size > 0 check avoids
					// division by zero.
					int percent = (int) (entity.getDataDownloadSize() * 100 / (entity.getSize() * 1024));
					if (percent == 0) {
						percent = (int) (entity.getApkDownloadSize() * 100 / (entity.getSize() * 1024));
					}
					holder.progressBar.setProgresses(percent, 100 - percent);
				}
				// The current downloaded size is stored as the before-size for the next draw. The
				// shown speed comes from the record itself, and a size of 0 shows the connecting
				// text.
				long DownloadSize = entity.getDownloadSize();
				long beforeSize = entity.getDownloadBeforeSize();
				entity.setDownloadBeforeSize(DownloadSize);
				if (DownloadSize == 0) {
					// 下载连接
					holder.speedText.setText(R.string.download_connecting);
				} else {
					holder.speedText.setText(DownloadFormatter.formatSize((long) entity.getmCurrentSpeed()) + "/s");
				}
				holder.speedText.setVisibility(View.VISIBLE);
				holder.sizeText.setText(DownloadFormatter.formatSizeMegaBytes(DownloadSize) + "/" + DownloadFormatter.formatSizeLarge(entity.getSize()));
				holder.nextStatusText.setText(getStatusText(entity.getStatus(), R.array.download_next_status));
			} else if (entity.getStatus() == 1) {
				// 暂停或失败状态
				if (entity.getExceptionType() == 1) {
					// 网络异常
					holder.statusText.setText(R.string.download_network_err);
					holder.nextStatusText.setText(R.string.download_retry);
				} else if (entity.getExceptionType() == 2) {
					// 文件错误
					holder.statusText.setText(R.string.download_network_file_err);
					holder.nextStatusText.setText(R.string.download_retry);
				} else {
					// Exception types 1 and 2 get specific error text with a retry label; any
					// other type uses the texts indexed by status.
					holder.statusText.setText(getStatusText(entity.getStatus(), R.array.download_status));
					holder.nextStatusText.setText(getStatusText(entity.getStatus(), R.array.download_next_status));
				}
				if (entity.getStatus() == 2) {
					holder.processArea.setVisibility(View.VISIBLE);
					holder.zipProgressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					if (entity.getSize() > 0)
						holder.zipProgressBar.setProgresses((int) (entity.getDataDownloadSize() * 100 / (entity.getSize() * 1024)), (int) (entity.getApkDownloadSize() * 100 / (entity.getSize() * 1024)));
				} else {
					// Same percent calculation and APK fallback as the downloading layout.
					holder.processArea.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.zipProgressBar.setVisibility(View.GONE);
					if (entity.getSize() > 0) {
						int percent2 = (int) (entity.getDataDownloadSize() * 100 / (entity.getSize() * 1024));
						if (percent2 == 0) {
							percent2 = (int) (entity.getApkDownloadSize() * 100 / (entity.getSize() * 1024));
						}
						holder.progressBar.setProgresses(percent2, 100 - percent2);
					}
				}
				holder.speedText.setText("");
				long DownloadSize = entity.getDownloadSize();
				holder.sizeText.setText(DownloadFormatter.formatSizeMegaBytes(DownloadSize) + "/" + DownloadFormatter.formatSizeLarge(entity.getSize()));
			} else if (StringUtils.isEmpty(entity.getFileData()) || entity.getZipStatus() == 1 || entity.isCancelZip()) {
				// A matching installed version marks the record installed and finished. Status and
				// zip status become 2 and cancelZip is set, so later draws take this branch again.
				if (versionCode != -1 && versionCode == entity.getVersionCode()) {
					// 已安装
					entity.setInstalled(true);
					entity.setCancelZip(true);
					entity.setStatus(2);
					entity.setZipStatus(2);
					holder.statusText.setText("");
					holder.processArea.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.zipProgressBar.setVisibility(View.GONE);
					holder.versionText.setVisibility(View.VISIBLE);
					holder.versionText.setText("版本:" + entity.getVersion());
					holder.speedText.setText(DownloadFormatter.formatSizeLarge(entity.getSize()));
					holder.sizeText.setText("");
					holder.nextStatusText.setText(R.string.download_next_status);
				} else {
					if (entity.isZipException()) {
						// 解压错误
						holder.statusText.setText(R.string.zip_exception);
					} else if (entity.getInstallStatus() != 0) {
						// Checked only when no zip error is flagged. A non-zero install status
						// selects its text from install_status.
						holder.statusText.setText(getStatusText(entity.getInstallStatus(), R.array.install_status));
					} else {
						holder.statusText.setText("");
					}
					holder.versionText.setVisibility(View.VISIBLE);
					holder.versionText.setText("版本:" + entity.getVersion());
					holder.processArea.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
					holder.zipProgressBar.setVisibility(View.GONE);
					holder.speedText.setText(DownloadFormatter.formatSizeLarge(entity.getSize()));
					holder.sizeText.setText("");
					// The action label is indexed by install status in download_next_status2, so
					// that value must be a valid index there.
					holder.nextStatusText.setText(getStatusText(entity.getInstallStatus(), R.array.download_next_status2));
				}
			} else {
				// 解压状态
				holder.statusText.setText(R.string.zip_status);
				holder.processArea.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.zipProgressBar.setVisibility(View.VISIBLE);
				// 设置进度条
				int zipProgress = (int) (entity.getZipSize() * 100 / (entity.getDataSize() * 1024));
				holder.zipProgressBar.setProgress(zipProgress);
				long zipSize = entity.getZipSize();
				long zipBeforeSize = entity.getZipBeforeSize();
				entity.setZipBeforeSize(zipSize);
				// The speed shown is the growth since the previous draw: a before-size of
				// 3,000,000 and a current 3,500,000 show 500,000 formatted. The first draw
				// (before-size 0) or a shrinking size shows 0.
				long suSize = zipSize - zipBeforeSize;
				if (zipBeforeSize != 0 && (zipSize - zipBeforeSize) >= 0) holder.speedText.setText(DownloadFormatter.formatSize(suSize) + "/s");
				else
					holder.speedText.setText(DownloadFormatter.formatSize(0L) + "/s");
				holder.nextStatusText.setText(R.string.zip_cancel);
			}
		}
		return convertView;
	}

	// 是否有暂停的任务
	private boolean hasDownloading() {
		// Returns true at the first status 1 record; a null or empty list gives false.
		if (downloads != null && downloads.size() > 0) {
			for (DownloadEntity entity : downloads) {
				if (entity.getStatus() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	private String getStatusText(int status, int id) {
		// The status is used directly as an array index, so it must lie within the array's bounds.
		String[] texts = activity.getResources().getStringArray(id);
		return texts[status];
	}

	public interface DownloadListener {
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById; it is stored as the row view's tag.
	 */
	public static class ViewHolder {
		public DynamicImageView photo;
		public TextView titleText;
		public TextView statusText;
		public TextView speedText;
		public TextView sizeText;
		public TextView nextStatusText;
		public CustomProgressBar progressBar;
		public CustomProgressBar zipProgressBar;
		public LinearLayout statusLayout;
		public LinearLayout closeLayout;
		public TextView versionText;
		public RelativeLayout processArea;
		/** 下载中，已下载的文字提示 */
		public RelativeLayout promptLayout;
		public TextView promptText;
		/** 全部暂停或全部开始 */
		public TextView pauseAllButton;
		/** 取消下载，仅对下载中生效 */
		public TextView cancelAllButton;
		/** 清除，仅对已下载生效 */
		public TextView cleanAllButton;
	}
}
