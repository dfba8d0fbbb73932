package com.jalvodex.message.repository;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.jalvodex.btsphotolibrary.R;
import com.jalvodex.btsphotolibrary.utils.PreferenceUtilPhoto;
import com.jalvodex.logger.Logger;
import com.jalvodex.maps.services.location.LocationService;
import com.jalvodex.maps.ui.map.mapviewmanager.IMapViewManager;
import com.jalvodex.message.BuildConfig;
import com.jalvodex.message.constant.FileState;
import com.jalvodex.message.constant.UserType;
import com.jalvodex.message.documentation.DocumentationUtils;
import com.jalvodex.message.documentation.entities.Children;
import com.jalvodex.message.libraryListener.LibraryListenerWrapper;
import com.jalvodex.message.permission.PermissionsUtils;
import com.jalvodex.message.repository.db.AppDatabase;
import com.jalvodex.message.repository.db.entity.File;
import com.jalvodex.message.repository.db.entity.InfoMessage;
import com.jalvodex.message.repository.db.entity.Message;
import com.jalvodex.message.repository.db.entity.MessageWithFiles;
import com.jalvodex.message.repository.db.entity.Receiver;
import com.jalvodex.message.repository.db.entity.ReceiverMessage;
import com.jalvodex.message.repository.db.entity.StatusAction;
import com.jalvodex.message.repository.db.entity.TrafficDay;
import com.jalvodex.message.repository.net.response.AccountInfoResponse;
import com.jalvodex.message.repository.net.response.ConfirmMessageDeliveryResponse;
import com.jalvodex.message.repository.net.response.DocumentationContentResponse;
import com.jalvodex.message.repository.net.response.DocumentationMenuResponse;
import com.jalvodex.message.repository.net.response.IsReadResponse;
import com.jalvodex.message.repository.net.response.LoginResponse;
import com.jalvodex.message.repository.net.response.LogoutResponse;
import com.jalvodex.message.repository.net.response.MessageResponse;
import com.jalvodex.message.repository.net.response.SendDeviceInfoResponse;
import com.jalvodex.message.repository.net.response.UploadMessageResponse;
import com.jalvodex.message.repository.net.response.model.Action;
import com.jalvodex.message.repository.net.response.model.ResponseStatus;
import com.jalvodex.message.repository.net.response.model.Status;
import com.jalvodex.message.repository.net.retrofit.ApiRequest;
import com.jalvodex.message.repository.net.retrofit.ApiResponse;
import com.jalvodex.message.repository.net.retrofit.NetworkExecutor;
import com.jalvodex.message.repository.net.retrofit.NetworkInterceptor;
import com.jalvodex.message.repository.net.retrofit.Resource;
import com.jalvodex.message.repository.net.retrofit.RetrofitRequest;
import com.jalvodex.message.repository.net.retrofit.Util;
import com.jalvodex.message.repository.prefs.AccountUtils;
import com.jalvodex.message.repository.prefs.PreferenceUtil;
import com.jalvodex.message.repository.prefs.PrimumUtils;
import com.jalvodex.message.repository.prefs.SharedPreferenceLiveData;
import com.jalvodex.message.status.StatusActionHelper;
import com.jalvodex.message.traffic.DateRange;
import com.jalvodex.message.traffic.SendTrafficPDFWorker;
import com.jalvodex.message.util.CommandMessageUtils;
import com.jalvodex.message.util.DateUtils;
import com.jalvodex.message.util.DeviceUtil;
import com.jalvodex.message.util.NotificationUtils;
import com.jalvodex.message.worker.sync.SyncHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.apache.commons.lang3.StringUtils.isEmpty;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Single entry point over the Retrofit API, the Room database and the app executors. Login, sync,
 * upload and local message state all go through it.
 */
public class DataRepository {

	private static final String TAG = DataRepository.class.getCanonicalName();

	private static DataRepository INSTANCE;

	private final ApiRequest mApiRequest;
	private final AppDatabase mDatabase;
	private final AppExecutors mExecutors;
	private final Context mContext;

	private DataRepository(final ApiRequest apiRequest,
	                       final AppDatabase database,
	                       final AppExecutors executors,
	                       final Context context) {
		mApiRequest = apiRequest;
		mDatabase = database;
		mExecutors = executors;
		mContext = context;
	}

	/**
	 * The first caller's context is kept for the whole process.
	 */
	public static DataRepository getInstance(final Context context) {
		if (INSTANCE == null) {
			synchronized (DataRepository.class) {
				if (INSTANCE == null) {
					AppDatabase db = AppDatabase.getInstance(context);
					AppExecutors executors = AppExecutors.getInstance();
					ApiRequest apiRequest = RetrofitRequest.getRetrofitInstance(
							new NetworkInterceptor(context, db, executors)).create(ApiRequest.class);

					INSTANCE = new DataRepository(apiRequest, db, executors, context);
				}
			}
		}
		return INSTANCE;
	}

	public ApiRequest getApiRequest() {
		return mApiRequest;
	}

	public AppDatabase getDatabase() {
		return mDatabase;
	}

	public AppExecutors getExecutors() {
		return mExecutors;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// LOGIN LOGOUT
	////////////////////////////////////////////////////////////////////////////////////////////////

	public LiveData<Resource<LoginResponse>> login(final String login, final String password,
	                                               final String fcmToken) {
		return new NetworkExecutor<LoginResponse>(mExecutors, true) {

			@Override
			protected Call<LoginResponse> createRequest() {
				return mApiRequest.login(login, password,
						DeviceUtil.getDeviceInfo(mContext), BuildConfig.APP_NAME, fcmToken);
			}

			@Override
			protected void saveRequestResult(LoginResponse resp) {
				// The token is stored first so that the sync started below can use it.
				AccountUtils.setToken(mContext, resp.getToken());
				saveAccountInfo(mContext, resp);
				// The login request already carried the push token, so device info counts as sent
				// only when one was given.
				if (!isEmpty(fcmToken)) {
					AccountUtils.setIsDeviceInfoSend(mContext, true);
				}
				LibraryListenerWrapper.getInstance().onLogin();
				SyncHelper.startSyncData(mContext);
			}

			// A failed login leaves the stored account data untouched.
			@Override
			protected void onAuthorizationFailed() {
			}
		}.asLiveData();
	}

	public LiveData<Resource<IsReadResponse>> sendIsRead(final String[] ids) {
		return new NetworkExecutor<IsReadResponse>(mExecutors, true) {

            @Override
            protected Call<IsReadResponse> createRequest() {
                return mApiRequest.sendIsRead(AccountUtils.getToken(mContext), ids);
            }

            @Override
            protected void saveRequestResult(IsReadResponse resp) {
            }

            @Override
            protected void onAuthorizationFailed() {
            }
        }.asLiveData();
	}

	public void sendDeviceInfo(final String fcmToken) {
		// No result is returned to the caller. Success only sets the device-info flag.
		new NetworkExecutor<SendDeviceInfoResponse>(mExecutors, true) {

			@Override
			protected Call<SendDeviceInfoResponse> createRequest() {
				return mApiRequest.sendDeviceInfo(AccountUtils.getToken(mContext),
						DeviceUtil.getDeviceInfo(mContext), BuildConfig.APP_NAME, fcmToken);
			}

			@Override
			protected void saveRequestResult(SendDeviceInfoResponse resp) {
				AccountUtils.setIsDeviceInfoSend(mContext, true);
			}

			@Override
			protected void onAuthorizationFailed() {
				onFailedAuthorization();
			}
		};
	}

	public LiveData<Resource<LogoutResponse>> logout() {
		return new NetworkExecutor<LogoutResponse>(mExecutors, true) {

			@Override
			protected Call<LogoutResponse> createRequest() {
				return mApiRequest.logout(AccountUtils.getToken(mContext));
			}

			@Override
			protected void saveRequestResult(LogoutResponse resp) {
				onLogout();
			}

			@Override
			protected void onAuthorizationFailed() {
				onFailedAuthorization();
			}

		}.asLiveData();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// ACCOUNT INFO
	////////////////////////////////////////////////////////////////////////////////////////////////

	public LiveData<Resource<AccountInfoResponse>> getAccountInfoLiveData() {
		return new NetworkExecutor<AccountInfoResponse>(mExecutors, true) {

			@Override
			protected Call<AccountInfoResponse> createRequest() {
				return mApiRequest.getAccountInfo(AccountUtils.getToken(mContext), BuildConfig.APP_NAME);
			}

			@Override
			protected void saveRequestResult(AccountInfoResponse resp) {
				saveAccountInfo(mContext, resp);
			}

			@Override
			protected void onAuthorizationFailed() {
				onFailedAuthorization();
			}
		}.asLiveData();
	}

	public void getAccountInfo() {
		new NetworkExecutor<AccountInfoResponse>(mExecutors, true) {

			@Override
			protected Call<AccountInfoResponse> createRequest() {
				return mApiRequest.getAccountInfo(AccountUtils.getToken(mContext), BuildConfig.APP_NAME);
			}

			@Override
			protected void saveRequestResult(AccountInfoResponse resp) {
				saveAccountInfo(mContext, resp);
			}

			@Override
			protected void onAuthorizationFailed() {
				onFailedAuthorization();
			}
		};
	}

	private void saveAccountInfo(final Context context, final AccountInfoResponse resp) {
		PrimumUtils.setMenuType(context, resp.getAppInfo().getMenuType());

		// The current user is added to the full receiver list as a CURRENT row, but only when the
		// response carries that list.
		if (resp.getAllReceivers() != null) {
			Receiver myReceiver = new Receiver();
			myReceiver.setId(resp.getUserId());
			myReceiver.setName(resp.getUserName());
			myReceiver.setPhotoId(resp.getPhotoId());
			myReceiver.setUserType(UserType.CURRENT);
			myReceiver.setShowPlanner(resp.getAppInfo().isShowPlanner());
			myReceiver.setShowMessenger(resp.getAppInfo().isShowMessenger());
			resp.getAllReceivers().add(myReceiver);
		}
		// Receivers and statuses are written asynchronously on the disk executor. The preferences
		// below are written at once, so they may change before the tables do.
		updateReceivers(resp.getReceivers(), resp.getAllReceivers());

		updateStatuses(resp.getStatuses());

		AccountUtils.setCurrentStatusAction(context,
				StatusActionHelper.stringToStatusAction(resp.getUserStatus(), resp.getStatuses()));

		AccountUtils.setLogoUrl(context, resp.getAppInfo().getLogoUrl());
		AccountUtils.setUserId(context, resp.getUserId());
		AccountUtils.setUserName(context, resp.getUserName());
		AccountUtils.setParentUserId(context, resp.getParentUserId());
		AccountUtils.setPhotoId(context, resp.getPhotoId());
		AccountUtils.setDataUpdate(context, resp.getAppInfo().getDataUpdateFrequency());
		AccountUtils.setIsPlannerOn(context, resp.getAppInfo().isShowPlanner());
		AccountUtils.setIsMessengerOn(context, resp.getAppInfo().isShowMessenger());
		AccountUtils.setIsPlannerAdminOn(context, resp.getAppInfo().isPlannerAdmin());
		AccountUtils.setIsPlannerAllowAddTask(context, resp.getAppInfo().isAllowAddTask());
		AccountUtils.setAndroidImei(context, resp.getAndroidImei());
		AccountUtils.setIsAllowStatuses(context, resp.getAppInfo().isAllowStatuses());

		// Runs after the data update frequency is stored, so it sees the new interval.
		SyncHelper.onRefreshIntervalChanged(context);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// LOGOUT
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void onLogout() {
		LibraryListenerWrapper.getInstance().onLogout();
		deleteUserData();
	}

	private void onFailedAuthorization() {
		LibraryListenerWrapper.getInstance().onAuthorizationFailed();
		deleteUserData();
	}

	/**
	 * The DAO deletes run on the calling thread, not on the disk executor.
	 */
	private void deleteUserData() {
		AccountUtils.setAndroidImei(mContext, "");
		AccountUtils.setToken(mContext, "");
		AccountUtils.setLogoUrl(mContext, "");
		AccountUtils.setIsPlannerOn(mContext, false);
		AccountUtils.setIsMessengerOn(mContext, false);
		AccountUtils.setIsPlannerAdminOn(mContext, false);
		AccountUtils.setUserId(mContext, "");
		AccountUtils.setUserName(mContext, "");
		AccountUtils.setParentUserId(mContext, "");
		AccountUtils.setIsDeviceInfoSend(mContext, false);
		AccountUtils.setCurrentStatusAction(mContext, null);

		PermissionsUtils.setOverlayPermissionAsked(mContext, false);

		// Clears the launcher badge.
		ShortcutBadger.applyCount(mContext, 0);

        // After these resets, the next login fetches messages and info messages from scratch.
        PreferenceUtil.resetLastUpdateTimestamp(mContext);
        PreferenceUtil.resetInfoMessageLastDt(mContext);
        PreferenceUtil.resetRefreshInterval(mContext);

		mDatabase.messageDao().deleteAll();
		mDatabase.fileDao().deleteAll();
		mDatabase.infoMessageDao().deleteAll();
		mDatabase.receiverDao().deleteAll();
		mDatabase.statusActionDao().deleteAll();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// DOCUMENTATION
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void updateDocumentation() {
		new NetworkExecutor<DocumentationMenuResponse>(mExecutors, true) {

			@Override
			protected Call<DocumentationMenuResponse> createRequest() {
				return mApiRequest.getDocumentationMenu();
			}

			@Override
			protected void saveRequestResult(DocumentationMenuResponse resp) {
				Children appDocumentation = DocumentationUtils.findAppDocs(mContext, resp);
				// Throws when the menu holds no documentation for this app, and then no content
				// request is made.
				String ids = DocumentationUtils.getIds(Objects.requireNonNull(appDocumentation));
				updateDocumentationContent(ids, appDocumentation);
			}

			@Override
			protected void onAuthorizationFailed() {}
		};
	}

	private void updateDocumentationContent(final String ids, final Children children) {
		new NetworkExecutor<DocumentationContentResponse>(mExecutors, true) {
			@Override
			protected Call<DocumentationContentResponse> createRequest() {
				return mApiRequest.getDocumentationContent(ids);
			}

			@Override
			protected void saveRequestResult(DocumentationContentResponse resp) {
				DocumentationUtils.saveAppDocs(mContext, resp, children);
			}

			@Override
			protected void onAuthorizationFailed() {}
		};
	}

	/**
	 * The content is only handed to the caller and is not stored.
	 */
	public LiveData<Resource<DocumentationContentResponse>> getDocumentationContent(final String id) {
		return new NetworkExecutor<DocumentationContentResponse>(mExecutors, true) {
            @Override
            protected Call<DocumentationContentResponse> createRequest() {
                return mApiRequest.getDocumentationContent(id);
            }

            @Override
            protected void onAuthorizationFailed() {
            }

            @Override
            protected void saveRequestResult(DocumentationContentResponse resp) {
            }
        }.asLiveData();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// MESSAGES UPDATE
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void getMessageHistory(final long timestampTo, final String currUserId,
								  final String receiverId, final String taskId) {
		new NetworkExecutor<MessageResponse>(mExecutors, true) {

			@Override
			protected Call<MessageResponse> createRequest() {
				Map<String, String> map = new HashMap<>();
				map.put("token", AccountUtils.getToken(mContext));

				// A task filter takes precedence. Without both a task and a receiver, only the
				// token is sent.
				if (!isEmpty(taskId)) {
					map.put("filterPointId", taskId);
					map.put("timestampTo", String.valueOf(timestampTo));
				} else {
					if (!isEmpty(receiverId)) {
						map.put("filterUserId", currUserId);
						// receiverId must parse as an int, or this throws. Values below 100 are
						// sent as a sender type (for example "3"), as the local query reads them;
						// larger ones are sent as the second user id (for example "1234").
						if (Integer.parseInt(receiverId) < 100) {
							map.put("filterSenderType", receiverId);
						} else if (!isEmpty(receiverId)) {
							map.put("filterUserId2", receiverId);
						}
						map.put("messagesType", "ALL");
						map.put("timestampTo", String.valueOf(timestampTo));
						map.put("limitFrom", "0");
						// History is fetched 50 at a time from offset 0, older than timestampTo.
						map.put("limitCount", "50");
					}
				}
				return mApiRequest.getMessages(map);
			}

			@Override
			protected void saveRequestResult(MessageResponse resp) {
				saveMessageResponse(resp, false);
			}

			@Override
			protected void onAuthorizationFailed() {
				onFailedAuthorization();
			}
		};
	}

	public void getNewMessages() {
		new NetworkExecutor<MessageResponse>(mExecutors, true) {

			@Override
			protected Call<MessageResponse> createRequest() {
				Map<String, String> map = new HashMap<>();
				map.put("token", AccountUtils.getToken(mContext));
				map.put("messagesType", "ALL");
				map.put("timestampFrom", PreferenceUtil.getLastUpdateTimestamp(mContext));
				map.put("infoMessageLastDt", PreferenceUtil.getInfoMessageLastDt(mContext));
				return mApiRequest.getMessages(map);
			}

			@Override
			protected void saveRequestResult(MessageResponse resp) {
				// The new timestamp is stored before the asynchronous insert runs, so the next
				// poll starts from it whatever the insert's outcome.
				PreferenceUtil.setLastUpdateTimestamp(mContext, resp.getLastUpdateTimestamp());
				saveMessageResponse(resp, true);
				saveInfoMessageResponse(resp);
			}

			@Override
			protected void onAuthorizationFailed() {
				onFailedAuthorization();
			}
		};
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// MESSAGE UPLOAD
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void uploadMessages() {
		// Runs on the disk executor with blocking execute() calls. Each unsent message is handled
		// in turn, and one message's failure does not stop the others.
		mExecutors.diskIO().execute(() -> {
			Logger.i("UploadMessages", "start");
			final String token = AccountUtils.getToken(mContext);
			List<MessageWithFiles> messages = mDatabase.messageDao().getNotSendMessageList();
			Logger.i("UploadMessages", "unsend size =  " + messages.size());
			// начало загрузки файлов
			for (MessageWithFiles message : messages) {
				boolean sendSuccessfully = true;
				boolean isPointRelates = false;
				HashMap<String, RequestBody> map = new HashMap<>();
				// The "imei" part carries the stored auth token.
				map.put("imei", Util.createStringPart(token));
				// For OFFICE and MECHANIC sender types, the sender type itself is the recipient.
				// Otherwise the target user id is used.
				map.put("to", Util.createStringPart(UserType.OFFICE.getId().equals(message.getSenderType()) ||
						UserType.MECHANIC.getId().equals(message.getSenderType()) ?
						message.getSenderType() : message.getToUserId()));
				map.put("description", Util.createStringPart(message.getDescription()));
				map.put("id", Util.createStringPart(message.getSendId()));
				map.put("date", Util.createStringPart(
						DateUtils.millisecondsToYYYY_MM_DD_HH_MM_SS_FORMAT(message.getDateTimestamp())));
				if (!isEmpty(message.getTaskId())) {
					map.put("task_id", Util.createStringPart(message.getTaskId()));
				}
				if (!isEmpty(message.getTaskId2())) {
					map.put("task_id2", Util.createStringPart(message.getTaskId2()));
				}
				// A latitude of 0 means no location was recorded. Longitude is only sent together
				// with latitude.
				if (message.getLatitude() != 0) {
					map.put("latitude", Util.createStringPart(String.valueOf(message.getLatitude())));
					map.put("longitude", Util.createStringPart(String.valueOf(message.getLongitude())));
				}
				if (message.getFiles().isEmpty()) {
					Logger.i("UploadMessages", "sendText " + message.getDescription());
					try {
						Response<UploadMessageResponse> response = mApiRequest.uploadMessage(map).execute();
						ApiResponse<UploadMessageResponse> apiResponse = new ApiResponse<>(response);
						if (!apiResponse.isSuccessful() ||
								apiResponse.body.getStatus() != ResponseStatus.OK) {
							sendSuccessfully = false;
						}
					} catch (IOException e) {
						Logger.e("UploadMessages", e);
						sendSuccessfully = false;
					}
				} else {
					// This is the total file count of the message, including files already
					// uploaded or skipped below. It is sent with every single-file request.
					map.put("numberOfFiles",
							Util.createStringPart(String.valueOf(message.getFiles().size())));
					for (File file : message.getFiles()) {
						Logger.i("UploadMessages", file.getName() + "   STATE = " + file.getState());
						try {
							// Only files still marked NEED_UPLOAD are sent. Files already uploaded
							// on an earlier run are skipped, so retrying a partly sent message
							// does not resend them.
							if (file.getState() != FileState.NEED_UPLOAD) {
								continue;
							}
							java.io.File actualFile = new java.io.File(file.getPath());
							// A file missing on disk is dropped from the database and does not
							// make the message fail.
							if (!actualFile.exists()) {
								Logger.i("UploadMessages", "not exist");
								mDatabase.fileDao().delete(file);
								continue;
							}
							if (!isEmpty(file.getPointId())) {
								isPointRelates = true;
							}
							MultipartBody.Part filePart = Util.createFilePart(
									"fotofile[]", actualFile);
							Response<UploadMessageResponse> response =
									mApiRequest.uploadFile(map, filePart).execute();
							ApiResponse<UploadMessageResponse> apiResponse = new ApiResponse<>(response);
							Logger.i("UploadMessages", "Response code = " + apiResponse.code +
									"   Status = " + apiResponse.body.getStatus());
							if (apiResponse.isSuccessful() &&
									apiResponse.body.getStatus() == ResponseStatus.OK) {
								mDatabase.fileDao().updateFileState(file.getId(), FileState.UPLOADED);
								// The local row takes the server's id, and its path as the url,
								// from the first entry of the response.
								mDatabase.fileDao().updateIdAndPathAfterUpload(
										apiResponse.body.getFilesIds().get(0),
										apiResponse.body.getFilesPaths().get(0),
										file.getId());
							} else {
								sendSuccessfully = false;
							}
						} catch (Exception e) {
							Logger.e("UploadMessages", e);
							sendSuccessfully = false;
						}
					}
				}
				// A message whose files were all skipped or deleted above still counts as sent.
				if (sendSuccessfully) {
					mDatabase.messageDao().setMessageAsSend(message.getSendId());
				}
				// The delivery dialog appears once per sent message, and never for messages that
				// carried a point-related file.
				if (sendSuccessfully && !isPointRelates &&
						PreferenceUtil.isNotificationConfirmDeliveryOn(mContext)) {
					showConfirmDeliveryAlertDialog();
				}
			}
		});
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// CONFIRM MESSAGE DELIVERY
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void confirmMessageDelivery(final List<Message> messageList) {
		new NetworkExecutor<ConfirmMessageDeliveryResponse>(mExecutors, true) {

			@Override
			protected Call<ConfirmMessageDeliveryResponse> createRequest() {
				StringBuilder ids = new StringBuilder();
				for (Message message : messageList) {
					// Send ids are joined with commas and no leading separator, for example
					// "a,b,c".
					ids.append(ids.length() == 0 ? message.getSendId() : "," + message.getSendId());
				}
				return mApiRequest.confirmMessageDelivery(AccountUtils.getToken(mContext), ids.toString());
			}

			@Override
			protected void onAuthorizationFailed() {
				onFailedAuthorization();
			}

			@Override
			protected void saveRequestResult(ConfirmMessageDeliveryResponse resp) {
			}
		};
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// FILES
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void updateFile(final File file) {
		mExecutors.diskIO().execute(() -> mDatabase.fileDao().update(file));
	}

	public void deleteFile(final File file) {
		mExecutors.diskIO().execute(() -> mDatabase.fileDao().delete(file));
	}

	public void insertFile(final File file) {
		mExecutors.diskIO().execute(() -> mDatabase.fileDao().insertFile(file));
	}

	public void deleteByPointIdAndTaskId(final String pointId, final int taskId) {
		mExecutors.diskIO().execute(() -> mDatabase.fileDao().deleteByPointIdAndTaskId(pointId, taskId));
	}

	public void updateFileState(final Integer fileId, final FileState state) {
		mExecutors.diskIO().execute(() -> mDatabase.fileDao().updateFileState(fileId, state));
	}

	public LiveData<List<File>> getFileListByPointId(final String pointId) {
		return mDatabase.fileDao().getFileListByPointId(pointId);
	}

	public LiveData<List<File>> getFileListByPointIdAndTaskId2NotEmpty(final String pointId) {
		return mDatabase.fileDao().getFileListByPointIdAndTaskId2NotEmpty(pointId);
	}

	public LiveData<List<File>> getFileListByPointIdList(final List<String> pointIdList) {
		return mDatabase.fileDao().getFileListByPointIdList(pointIdList);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// INFO MESSAGES
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void updateInfoMessageFileState(final InfoMessage infoMessage, final FileState state) {
		mExecutors.diskIO().execute(
				() -> mDatabase.infoMessageDao().updateFileState(infoMessage.getId(), state));
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// MESSAGES
	////////////////////////////////////////////////////////////////////////////////////////////////

	public LiveData<PagedList<MessageWithFiles>> getMessageWithFiles(String currUserId,
																	 String receiverId,
																	 String taskId) {
		// The first load asks for 40 items, and later pages hold 20.
		PagedList.Config config = (new PagedList.Config.Builder()).setInitialLoadSizeHint(40).setPageSize(20).build();

		DataSource.Factory<Integer, MessageWithFiles> dataSourceFactory;
		if (!isEmpty(receiverId) && !isEmpty(taskId)) {
			dataSourceFactory = mDatabase.messageDao().getMessageFileListByReceiverIdAndTaskId(
					receiverId, taskId);
		} else if (!isEmpty(receiverId)) {
			// receiverId must parse as an int. Values below 100 are queried as sender types, and
			// larger ones as receiver ids.
			dataSourceFactory = Integer.parseInt(receiverId) < 100 ?
					mDatabase.messageDao().getMessageFileListBySenderType(receiverId) :
					mDatabase.messageDao().getMessageFileListByReceiverId(receiverId);
		} else {
			dataSourceFactory = mDatabase.messageDao().getMessageFileListAll();
		}

		return (new LivePagedListBuilder(dataSourceFactory, config)).setBoundaryCallback(
				new PagedList.BoundaryCallback<MessageWithFiles>() {

					@Override
					public void onZeroItemsLoaded() {
						// An empty local list triggers a history request up to now, in seconds.
						super.onZeroItemsLoaded();
						getMessageHistory((new Date()).getTime() / 1000, currUserId, receiverId, taskId);
					}

					@Override
					public void onItemAtEndLoaded(MessageWithFiles itemAtEnd) {
						super.onItemAtEndLoaded(itemAtEnd);
						// Older history is requested strictly before the last loaded item. Its
						// stored timestamp is in milliseconds, so it is turned into seconds and
						// reduced by one so that item is not fetched again. For example,
						// 1700000000500 becomes 1699999999.
						getMessageHistory(itemAtEnd.getReceivedDateTimestamp() / 1000 - 1,
								currUserId, receiverId, taskId);
					}
				}).build();
	}

	private void saveMessageResponse(MessageResponse resp, boolean isGetNew) {
		mExecutors.diskIO().execute(() -> mDatabase.runInTransaction(() -> {
			if (resp.getMessages() == null || resp.getMessages().isEmpty()) {
				return;
			}
			// последнее сообщение по каждому получателю для обновления sendId
			HashMap<String, Message> lastMessageByReceiver = new HashMap<>();

			List<Message> needConfirm = new ArrayList<>();
			final String userId = AccountUtils.getUserId(mContext);

			List<Message> messages = new ArrayList<>();
			List<File> files = new ArrayList<>();

			List<String> receivers = getAvailableReceivers();
			for (MessageWithFiles message : resp.getMessages()) {
				// пометить все сообщения, кроме своих, и с нулевым статусом - как новые
				if (!userId.equals(message.getFromUserId()) &&
						message.getStatus() == 0) {
					// сохраняем время получения сообщения
					message.setDateTimestamp((new Date()).getTime() / 1000);
					// в списке получателей нет id или sender_type фильтруемых сообщений,
					// сообщения по умолчанию помечать прочитанными
					boolean isNeedToConfirmReceive = false;
					// Only messages whose sender id or sender type belongs to an available
					// receiver are confirmed to the server. All others are stored as already read.
					if (receivers.contains(message.getFromUserId())) {
						isNeedToConfirmReceive = true;
					} else if (receivers.contains(message.getSenderType())) {
						isNeedToConfirmReceive = true;
					} else {
						message.setNew(false);
					}
					// если в списке получателей есть id или sender_type фильтруемых сообщений,
					// сообщения необходимо подтвердить на сервере, а если это не комманда - пометить новыми
					if (isNeedToConfirmReceive) {
						needConfirm.add(message);
						// Commands are still confirmed to the server but are never flagged new, so
						// they add no unread count.
						if (!handleBTSMessageLibCommand(message)) {
							if (!CommandMessageUtils.handleBTSLocationCommand(message)) {
								message.setNew(true);
							}
						}
					}
				}
				message.setSend(true);
				// Server timestamps arrive in seconds and are stored in milliseconds. An incoming
				// unread message from someone else was stamped with the local receive time in
				// seconds above, so it is scaled here too.
				message.setDateTimestamp(message.getDateTimestamp() * 1000);
				message.setReceivedDateTimestamp(message.getReceivedDateTimestamp() * 1000);
				messages.add(message);
				for (File file : message.getFiles()) {
					file.setSendId(message.getSendId());
					file.setPointId(message.getTaskId());
					file.setState(FileState.NEED_DOWNLOAD);
				}
				files.addAll(message.getFiles());

				// Only on incremental updates: keep the newest message, by received time, for each
				// counterpart and for each sender type. The receiver rows are then pointed at that
				// message's sendId.
				if (isGetNew) {
					String matchingId = userId.equals(message.getFromUserId()) ?
							message.getToUserId() : message.getFromUserId();
					if (receivers.contains(matchingId)) {
						if (!lastMessageByReceiver.containsKey(matchingId)) {
							lastMessageByReceiver.put(matchingId, message);
						} else if (message.getReceivedDateTimestamp() >
								lastMessageByReceiver.get(matchingId).getReceivedDateTimestamp()) {
							lastMessageByReceiver.remove(matchingId);
							lastMessageByReceiver.put(matchingId, message);
						}
					}

					if (receivers.contains(message.getSenderType())) {
						String senderType = message.getSenderType();
						if (!lastMessageByReceiver.containsKey(senderType)) {
							lastMessageByReceiver.put(senderType, message);
						} else if (message.getReceivedDateTimestamp() >
								lastMessageByReceiver.get(senderType).getReceivedDateTimestamp()) {
							lastMessageByReceiver.remove(senderType);
							lastMessageByReceiver.put(senderType, message);
						}
					}
				}
			}
			mDatabase.messageDao().insertMessageList(messages);
			mDatabase.fileDao().insertFileList(files);

			// A confirmation request and a notification are sent only when at least one message
			// needed confirming.
			if (!needConfirm.isEmpty()) {
				confirmMessageDelivery(needConfirm);
				sendNewMessageNotification();
			}

			if (!lastMessageByReceiver.isEmpty()) {
				for (HashMap.Entry<String, Message> matchingIdEntry :
						lastMessageByReceiver.entrySet()) {
					mDatabase.receiverDao().updateSendId(
							matchingIdEntry.getValue().getSendId(), matchingIdEntry.getKey());
				}
			}
		}));
	}

	private List<String> getAvailableReceivers() {
		List<Receiver> receivers = mDatabase.receiverDao().getAvailableReceiverList();
		List<String> ids = new ArrayList<>();
		for (Receiver receiver : receivers) {
			ids.add(receiver.getId());
		}
		return ids;
	}

	private boolean handleBTSMessageLibCommand(final Message commandMessage) {
		String text = commandMessage.getDescription();
		// Commands match by substring, and the first branch that matches wins, so branch order
		// decides which command runs. A true result tells the caller the message is a command and
		// must not be flagged new.
		if (text.contains("btsdoc_get_location")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// A non-empty result means some location permission is missing. The command is
				// then consumed without requesting a location.
				if (PermissionsUtils.checkLocationPermissions(mContext).length > 0) {
					return true;
				}
			}
			// The single fix comes back as a broadcast, and goes to the admin as a location message
			ContextCompat.registerReceiver(mContext.getApplicationContext(), new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					context.getApplicationContext().unregisterReceiver(this);
					newLocationMessageToAdmin(intent.getParcelableExtra(LocationService.EXTRA_LOCATION));
				}
			}, new IntentFilter("com.jalvodex.message.location.once"), ContextCompat.RECEIVER_NOT_EXPORTED);
			LocationService.getLocationOnce(mContext, "com.jalvodex.message.location.once");
			return true;
		} else if (text.contains("bts_get_log_file")) {
			java.io.File logZipFile = Logger.getZippedLogFile();
			if (logZipFile != null) {
				newMessageToAdmin("\u0424\u0430\u0439\u043b\u044b \u043b\u043e\u0433\u043e\u0432", logZipFile);
			} else {
				newMessageToAdmin("\u041e\u0448\u0438\u0431\u043a\u0430 \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u044f \u043b\u043e\u0433-\u0444\u0430\u0439\u043b\u0430", null);
			}
			return true;
		} else if (text.contains("btsdoc_get_photo_compress")) {
			newMessageToAdmin(PreferenceUtilPhoto.getCompressQuality(mContext), null);
			return true;
		} else if (text.contains("btsdoc_photo_compress_high")) {
			PreferenceUtilPhoto.setCompressQuality(mContext,
					mContext.getResources().getString(R.string.compress_high));
			return true;
		} else if (text.contains("btsdoc_photo_compress_normal")) {
			PreferenceUtilPhoto.setCompressQuality(mContext,
					mContext.getResources().getString(R.string.compress_normal));
			return true;
		} else if (text.contains("btsdoc_photo_compress_low")) {
			PreferenceUtilPhoto.setCompressQuality(mContext,
					mContext.getResources().getString(R.string.compress_low));
			return true;
		} else if (text.contains("btsdoc_photo_compress_none")) {
			PreferenceUtilPhoto.setCompressQuality(mContext,
					mContext.getResources().getString(R.string.compress_none));
			return true;
		} else if (text.contains("btsdoc_get_traffic_statistic")) {
			SendTrafficPDFWorker.startSendTrafficPDFWorker(mContext, 1,
					DateUtils.getPrevMonth().getTime(),
					DateUtils.getEndCurrDay().getTime());
			return true;
		}
		return false;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// INFO MESSGAES
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void saveInfoMessageResponse(final MessageResponse resp) {
		List<InfoMessage> infoMessages = resp.getInfoMessage();
		if (infoMessages == null || infoMessages.isEmpty()) {
			return;
		}
		// This must be read before the next line overwrites the stored value. A stored "0" means
		// no info messages were fetched yet, so none of this batch is flagged new.
		boolean isFirstUpdate = "0".equals(PreferenceUtil.getInfoMessageLastDt(mContext));
		// The marker is stored before the asynchronous save, so a failed save is not fetched
		// again.
		PreferenceUtil.setInfoMessageLastDt(mContext, resp.getInfoMessageLastDt());

		// The info-message table is rebuilt as a whole. Entries missing from this response are
		// deleted.
		mExecutors.diskIO().execute(() -> mDatabase.runInTransaction(() -> {
			List<InfoMessage> actualImMessages = mDatabase.infoMessageDao().getAll();

			// Nested entries are flattened after the top-level list, in depth-first pre-order, so
			// every level gets its own row.
			List<InfoMessage> newImMessages = new ArrayList<>(infoMessages);
			for (InfoMessage infoMessage : infoMessages) {
				if (infoMessage.getData() != null) {
					newImMessages.addAll(getSubMessages(infoMessage));
				}
			}

			// On a first update nothing is new and everything needs downloading. Folders are never
			// new and count as downloaded. Any other entry is new unless a stored entry with the
			// same id has the same non-empty url or text; then it keeps that entry's state and
			// file path.
			for (InfoMessage newImMessage : newImMessages) {
				if (isFirstUpdate) {
					newImMessage.setNew(false);
					newImMessage.setState(FileState.NEED_DOWNLOAD);
				} else if (newImMessage.isFolder()) {
					newImMessage.setNew(false);
					newImMessage.setState(FileState.DOWNLOADED);
				} else {
					newImMessage.setNew(true);
					newImMessage.setState(FileState.NEED_DOWNLOAD);

					for (InfoMessage actualImMessage : actualImMessages) {
						if (actualImMessage.getId().equals(newImMessage.getId())) {
							if ((!isEmpty(actualImMessage.getUrl()) && actualImMessage.getUrl().equals(newImMessage.getUrl()))
									|| (!isEmpty(actualImMessage.getText()) && actualImMessage.getText().equals(newImMessage.getText()))) {
								newImMessage.setNew(false);
								newImMessage.setState(actualImMessage.getState());
								newImMessage.setFilePath(actualImMessage.getFilePath());
								break;
							}
						}
					}
				}
			}

			mDatabase.infoMessageDao().deleteAll();
			mDatabase.infoMessageDao().insert(newImMessages);

			sendInfoMessageNotification();
		}));
	}

	private List<InfoMessage> getSubMessages(final InfoMessage parent) {
		List<InfoMessage> newInfoMessages = new ArrayList<>();

		for (InfoMessage msg : parent.getData()) {
			newInfoMessages.add(msg);
			if (msg.getData() != null) {
				newInfoMessages.addAll(getSubMessages(msg));
			}
		}
		return newInfoMessages;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// RECEIVERS
	////////////////////////////////////////////////////////////////////////////////////////////////

	public LiveData<Receiver> getReceiverById(final String id) {
		return mDatabase.receiverDao().getReceiverById(id);
	}

	public LiveData<List<Receiver>> getAllReceiverList() {
		return mDatabase.receiverDao().getReceiverList();
	}

	public LiveData<List<Receiver>> getMessengerReceiverList() {
		return mDatabase.receiverDao().getMessengerReceiverList(UserType.CURRENT.name());
	}

	public LiveData<List<Receiver>> getMessengerReceiverList(String filter) {
		return mDatabase.receiverDao().getMessengerReceiverList(UserType.CURRENT.name(), filter);
	}

	public LiveData<List<Receiver>> getPlannerReceiverList(String filter) {
		return mDatabase.receiverDao().getPlannerReceiverList(filter);
	}

	public LiveData<List<ReceiverMessage>> getReceiverMessageList() {
		return mDatabase.receiverDao().getReceiverMessageList();
	}

	public LiveData<List<InfoMessage>> getInfoMessageList() {
		return mDatabase.infoMessageDao().getInfoMessageList();
	}

	public LiveData<List<StatusAction>> getStatusActionList(String statusType) {
		return mDatabase.statusActionDao().getStatusActionList(statusType);
	}

	public LiveData<List<String>> getStatusTypeList() {
		return mDatabase.statusActionDao().getStatusTypeList();
	}

	public SharedPreferenceLiveData<StatusAction> getCurrentStatusActionLiveData() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return new SharedPreferenceLiveData<StatusAction>(sharedPrefs,
				AccountUtils.KEY_CURRENT_STATUS_ACTION_JSON, null) {
			@Override
			public StatusAction getValueFromPreferences(String key, StatusAction defaultValue) {
				// An empty or missing preference value makes Gson return null.
				return new Gson().fromJson(sharedPrefs.getString(key, ""), StatusAction.class);
			}
		};
	}

	public void resetMessageIsNew(Set<String> sendIdSet, final String userId, String taskId) {
		mExecutors.diskIO().execute(() -> {
			mDatabase.messageDao().resetIsNew(sendIdSet);
			// Notification cancelling goes by priority: a task id first, then a user id, otherwise
			// all receivers. The badge is then recounted from the remaining new messages.
			if (!isEmpty(taskId)) {
				LibraryListenerWrapper.getInstance().onReadTaskMessages(taskId);
			} else if (!isEmpty(userId)) {
				LibraryListenerWrapper.getInstance().cancelOneReceiverNotification(userId);
			} else {
				LibraryListenerWrapper.getInstance().cancelAllReceiverNotifications();
			}

			ShortcutBadger.applyCount(mContext,
					mDatabase.messageDao().getNewMessageList().size());
		});
	}

	public void resetInfoMessageIsNew(Set<String> idSet) {
		mExecutors.diskIO().execute(() -> {
			mDatabase.infoMessageDao().resetIsNew(idSet);
			LibraryListenerWrapper.getInstance().onReadInfoMessage();
		});
	}

	public LiveData<List<TrafficDay>> getTrafficDayListLiveData(DateRange dateRange) {
		return mDatabase.trafficDao().getTrafficDayListLiveData(
				dateRange.getDateFrom().getTime(), dateRange.getDateTo().getTime());
	}

	public void getNewMessageList(String id) {
		mExecutors.diskIO().execute(() -> mDatabase.messageDao().getNewMessageList(id).size());
	}

	private void updateReceivers(final List<Receiver> receiversContacts,
	                             final List<Receiver> receiversAll) {
		// Favourite flags live only in the local table. They are read before the wipe and put back
		// by id afterwards. Receivers absent from the full list are dropped; without a full list
		// the stored receivers stay.
		if (receiversAll == null) {
			return;
		}
		mExecutors.diskIO().execute(() -> mDatabase.runInTransaction(() -> {
			List<Receiver> favoriteReceivers = mDatabase.receiverDao().getFavoriteReceivers();

			mDatabase.receiverDao().deleteAll();

			for (Receiver receiverAll : receiversAll) {
				for (Receiver receiverContact : receiversContacts) {
					// The contact flag and the last message sendId come from the contacts list,
					// matched by id.
					if (receiverAll.getId().equals(receiverContact.getId())) {
						receiverAll.setLastMessageSendId(receiverContact.getLastMessageSendId());
						receiverAll.setContact(true);
					}
				}
				for (Receiver favoriteReceiver : favoriteReceivers) {
					if (receiverAll.getId().equals(favoriteReceiver.getId())) {
						receiverAll.setFavorite(true);
					}
				}
			}
			mDatabase.receiverDao().insert(receiversAll);
		}));
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// STATUSES
	////////////////////////////////////////////////////////////////////////////////////////////////

	private void updateStatuses(final List<Status> statuses) {
		// A null or empty list keeps the stored statuses unchanged.
		if (statuses == null || statuses.isEmpty()) {
			return;
		}
		mExecutors.diskIO().execute(() -> {
			// One row is stored per status and action pair. For example, two statuses with three
			// actions each give six rows.
			List<StatusAction> statusActions = new ArrayList<>();
			for (Status status : statuses) {
				for (Action action : status.getActions()) {
					statusActions.add(new StatusAction(status, action));
				}
			}

			mDatabase.runInTransaction(() -> {
				mDatabase.statusActionDao().deleteAll();
				mDatabase.statusActionDao().insertStatusActionList(statusActions);
			});
		});
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// SEND
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void updateMessageDescription(final String sendId, final String description) {
		mExecutors.diskIO().execute(
				() -> mDatabase.messageDao().updateMessageDescription(sendId, description));
	}


	public void newMessageToAdmin(String description, List<File> additionalFiles, String taskId, String taskId2) {

		// Nothing is stored when there is neither text nor a file.
		if (isEmpty(description) && (additionalFiles == null || additionalFiles.isEmpty())) {
			return;
		}

		MessageWithFiles messageWithFiles = new MessageWithFiles(AccountUtils.getUserId(mContext));
		if (additionalFiles != null) {
			for (File file : additionalFiles) {
				file.setSendId(messageWithFiles.getSendId());
			}
			messageWithFiles.getFiles().addAll(additionalFiles);
		}

		messageWithFiles.setDescription(description);
		messageWithFiles.setTaskId(taskId);
		messageWithFiles.setTaskId2(taskId2);
		messageWithFiles.setToUserId(AccountUtils.getParentUserId(mContext));
		// Local messages store milliseconds directly, unlike server messages, which arrive in
		// seconds.
		messageWithFiles.setDateTimestamp((new Date()).getTime());
		messageWithFiles.setReceivedDateTimestamp((new Date()).getTime());

		insertMessage(messageWithFiles, messageWithFiles.getToUserId());
	}

	/**
	 * Unlike the four-argument overload, this one stores the message even with empty text and no
	 * file.
	 */
	public void newMessageToAdmin(String description, java.io.File file) {
		MessageWithFiles messageWithFiles = new MessageWithFiles(AccountUtils.getUserId(mContext));
		if (file != null) {
			messageWithFiles.getFiles().add(new File(messageWithFiles.getSendId(),
					file.getPath()));
		}
		messageWithFiles.setDescription(description);
		messageWithFiles.setToUserId(AccountUtils.getParentUserId(mContext));
		messageWithFiles.setDateTimestamp((new Date()).getTime());
		messageWithFiles.setReceivedDateTimestamp((new Date()).getTime());
		insertMessage(messageWithFiles, messageWithFiles.getToUserId());
	}

	private void newLocationMessageToAdmin(IMapViewManager.LocationCoord location) {
		MessageWithFiles messageWithFiles = new MessageWithFiles(AccountUtils.getUserId(mContext));
		messageWithFiles.setDescription("");
		messageWithFiles.setLatitude(location.mLatitude);
		messageWithFiles.setLongitude(location.mLongitude);
		messageWithFiles.setToUserId(AccountUtils.getParentUserId(mContext));
		messageWithFiles.setDateTimestamp((new Date()).getTime());
		messageWithFiles.setReceivedDateTimestamp((new Date()).getTime());
		insertMessage(messageWithFiles, messageWithFiles.getToUserId());
	}

	/**
	 * The second argument is the receiver id whose last sendId is updated. The message's own
	 * sendId comes from the message.
	 */
	public void insertMessage(final MessageWithFiles message, final String receiverId) {
		mExecutors.diskIO().execute(() -> {
			mDatabase.runInTransaction(() -> {
				mDatabase.messageDao().insertMessage(message);
				if (!message.getFiles().isEmpty()) {
					mDatabase.fileDao().insertFileList(message.getFiles());
				}
				mDatabase.receiverDao().updateSendId(message.getSendId(), receiverId);
			});
			// Upload starts only after the transaction commits, so the new row is visible to
			// getNotSendMessageList().
			uploadMessages();
		});
	}


	////////////////////////////////////////////////////////////////////////////////////////////////
	// NOTIFICATIONS
	////////////////////////////////////////////////////////////////////////////////////////////////

	public void sendUnreadMessageNotification() {
	}

	public void showConfirmDeliveryAlertDialog() {
		NotificationUtils.showConfirmDeliveryAlertDialog(mContext);
	}

	public void sendNewMessageNotification() {
		sendMessageNotification(DeviceUtil.resourceUri(mContext, com.jalvodex.message.R.raw.notification));
	}

	private void sendMessageNotification(final Uri alarmSound) {
		mExecutors.diskIO().execute(() -> {
			List<Message> messages = mDatabase.messageDao().getNewMessageList();
			HashMap<String, Integer> pointIdCounterMap = new HashMap<>();
			HashMap<String, Integer> senderIdCounterMap = new HashMap<>();
			HashMap<String, List<Message>> senderIdMessagesMap = new HashMap<>();

			ShortcutBadger.applyCount(mContext, messages.size());

			for (Message message : messages) {
				// Messages without a sender id are left out of the notification counts.
				if (isEmpty(message.getFromUserId())) {
					continue;
				}
				Integer counter = 0;
				String groupId = message.getSenderType().equals("0") ?
						message.getFromUserId() : message.getSenderType();
				// Messenger
				if (senderIdCounterMap.containsKey(groupId)) {
					counter = senderIdCounterMap.get(groupId);
				}
				counter++;
				// Sender type "0" groups by the sender's user id. Any other sender type groups by
				// the type itself.
				if (message.getSenderType().equals("0")) {
					senderIdCounterMap.put(message.getFromUserId(), counter);
				} else {
					senderIdCounterMap.put(message.getSenderType(), counter);
				}

				if (senderIdMessagesMap.get(groupId) != null) {
					if (!message.getSenderType().equals("0")) {
						Objects.requireNonNull(senderIdMessagesMap.get(message.getSenderType()))
								.add(message);
					} else {
						Objects.requireNonNull(senderIdMessagesMap.get(message.getFromUserId()))
								.add(message);
					}
				} else {
					if (!message.getSenderType().equals("0")) {
						senderIdMessagesMap.put(message.getSenderType(), new ArrayList<>());
						Objects.requireNonNull(senderIdMessagesMap.get(message.getSenderType()))
								.add(message);
					} else {
						senderIdMessagesMap.put(message.getFromUserId(), new ArrayList<>());
						Objects.requireNonNull(senderIdMessagesMap.get(message.getFromUserId()))
								.add(message);
					}
				}
			}

			if (pointIdCounterMap.size() > 0) {
				LibraryListenerWrapper.getInstance().showMsgForPlanner(pointIdCounterMap);
			}

			if (senderIdCounterMap.size() > 0) {
				// Only groups that match a stored receiver row reach the messenger callback.
				List<Receiver> receivers = mDatabase.receiverDao().getReceiverList(
						senderIdCounterMap.keySet());
				HashMap<Receiver, List<Message>> receiverMessages = new HashMap<>();
				for (Receiver receiver : receivers) {
					receiverMessages.put(receiver, senderIdMessagesMap.get(receiver.getId()));
				}
				LibraryListenerWrapper.getInstance().showMsgForMessenger(receiverMessages, alarmSound);
			}
		});
	}

	public void updateReceiverIsFavorite(final boolean isFavorite, final String id) {
		mExecutors.diskIO().execute(() -> {
			// isFavorite is read as the current state: true stores 0 and false stores 1.
			if (isFavorite) {
				mDatabase.receiverDao().updateIsFavorite(0, id);
			} else {
				mDatabase.receiverDao().updateIsFavorite(1, id);
			}
		});
	}

	private void sendInfoMessageNotification() {
		mExecutors.diskIO().execute(() -> {
			int infoMessagesCount = getDatabase().infoMessageDao().getNewInfoMessageCount();
			// A notification is raised only when at least one info message is new.
			if (infoMessagesCount > 0) {
				LibraryListenerWrapper.getInstance().onNewInfoMessage(infoMessagesCount,
						DeviceUtil.resourceUri(mContext, com.jalvodex.message.R.raw.notification));
			}
		});
	}
}
