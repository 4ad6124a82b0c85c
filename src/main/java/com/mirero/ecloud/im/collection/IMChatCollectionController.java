/*
 * Drives the favorites list screen. It turns the screen's filter choice into a query request for a
 * background loader, remembers which page to ask for next, and passes each loaded page back to the
 * screen. initialize must run first: it starts the loader and binds to the communication service,
 * whose callback queues a fresh first-page load whenever a message is received. destroy
 * unregisters that callback, unbinds and stops the loader.
 */
package com.mirero.ecloud.im.collection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.service.CommunicationService;
import com.mirero.ecloud.service.aidl.IChatMessageCallback;
import com.mirero.ecloud.service.aidl.ICommunicationService;
import com.mirero.ecloud.store.ChatDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天收藏搜索
 *
 */
public class IMChatCollectionController implements com.mirero.ecloud.im.collection.LoadCollectionChatContent.LoadCollectionMessageLisenter {
    private Context context;
    private ChatDAO chatDAO;

    private LoadCollectionChatContent loadCollectionContent;
    /**
     * The next page to request. loadComplete updates it, and resetCurrentPage sets it back to 0.
     */
    private int currentPage = 0;
    /**
     * A new HistoryModel is queued for each request and carries over the previous type. The
     * loader queues the object itself, so each queued request keeps its own parameters.
     */
    private LoadCollectionChatContent.HistoryModel model;
    private int userid;
    private ChatCollectionScreen screen;
    private Object chatid;
    private String usercode;

    private CollectionServiceConnection mServiceConnection;
    /**
     * Only onMessageReceive does anything. While the loader runs, it queues a type 10 request for
     * page 0 with no query parameter.
     */
    private IChatMessageCallback.Stub mCallback = new IChatMessageCallback.Stub() {

        @Override
        public void onUserStatusChange(Map arg0) throws RemoteException {

        }

        @Override
        public void onNewMessageArrive() throws RemoteException {

        }

        @Override
        public void onMessageSent(int localid, int msgid) throws RemoteException {

        }

        @Override
        public void onMessageReceive(int messageId, String group) throws RemoteException {
           
            if (loadCollectionContent != null && loadCollectionContent.isRunning()) {
                LoadCollectionChatContent.HistoryModel request = loadCollectionContent.new HistoryModel();
                request.type = 10;
                request.currentPage = 0;
                loadCollectionContent.notifyContentLoad(request);
            }

        }

        @Override
        public void onSendFail() throws RemoteException {

        }

        @Override
        public void onGroupUpdate(String groupId, String message) throws RemoteException {

        }

        @Override
        public void onGroupQuit(int groupid) throws RemoteException {

        }

        @Override
        public void onMessageReadNotice(int chatid, int senderid, long sendtime) throws RemoteException {

        }
    };
    /**
     * Set asynchronously in onServiceConnected, so it stays null until the bind completes.
     * sendCollectionMod uses it.
     */
    private ICommunicationService iCommunicationService;

    public IMChatCollectionController(Context context, ChatCollectionScreen screen) {
        this.context = context;

        this.screen = screen;

    }

    public void initialize(int userid, String usercode) {
        this.userid = userid;
        this.usercode = usercode;
        this.chatDAO = ChatDAO.getInstance();

        loadCollectionContent = new LoadCollectionChatContent(userid, this);
        loadCollectionContent.start();
        // The first request object, whose type starts at the int default 0.
        model = loadCollectionContent.new HistoryModel();

        Intent i = new Intent(context, CommunicationService.class);
        mServiceConnection = new CollectionServiceConnection();
        // The binding completes later, through CollectionServiceConnection.
        context.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);

    }

    public void destroy() {
        try {
            if (iCommunicationService != null) {
                iCommunicationService.unregisterChatMessage(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Requires initialize to have run, because it uses the connection and the loader created
        // there.
        context.unbindService(mServiceConnection);
        mServiceConnection = null;
        loadCollectionContent.stopLoad();
    }

    /**
     * The previous type is copied over, so classifyType 6, or a classifyType 1 value that matches
     * no label, keeps the last content type. Any other classifyType requests type 10. The page
     * comes from the last loadComplete, so after resetCurrentPage the query starts at page 0.
     */
    public void loadChatContent(String conversationType, String conversationValue, int classifyType) {
        LoadCollectionChatContent.HistoryModel previous = model;
        model = loadCollectionContent.new HistoryModel();
        model.type = previous.type;

        if (classifyType == 1) {

            // The value is compared with localized labels: text maps to 0, pictures to 1, audio to
            // 2, image-text to the robot type constant and files to 4.
            if (conversationValue.equals(ECloudApp.i().getResources().getString(R.string.text_collection))) {
                model.type = 0;
            } else if (conversationValue.equals(ECloudApp.i().getResources().getString(R.string.picture_collection))) {
                model.type = 1;
            } else if (conversationValue.equals(ECloudApp.i().getResources().getString(R.string.audio_collection))) {
                model.type = 2;
            } else if (conversationValue.equals(ECloudApp.i().getResources().getString(R.string.image_text))) {
                model.type = RobotMessage.SINGLE_IMAGE_TEXT_TYPE;
            } else if (conversationValue.equals(ECloudApp.i().getResources().getString(R.string.file_collection))) {
                model.type = 4;
            }

            model.queryParam = conversationType;
            model.currentPage = currentPage;
        } else if (classifyType == 6) {
            model.queryParam = conversationType;
            model.currentPage = currentPage;

        } else {

            model.type = 10;
            model.queryParam = conversationType;
            model.currentPage = currentPage;

        }

        loadCollectionContent.notifyContentLoad(model);
    }

    /**
     * 重置currentPage为0
     */
    public void resetCurrentPage() {
        this.currentPage = 0;

    }

    @Override
    public void loadComplete(int totalPage, int currentPage, ArrayList<ChatFavoriteModel> result) {
        // Runs on the loader thread, so screen.loadComplete runs off the thread that queued the
        // request. currentPage is the next page index, e.g. loading page 0 of 3 stores 1.
        this.currentPage = currentPage;
        screen.loadComplete(totalPage, currentPage, result);

    }

    /**
     * 收藏批量删除通知其他人端
     */
    void sendCollectionMod(List<ChatFavoriteModel> ChatContentVos) {
        // The message ids of all given items are sent in one notice, together with their count.
        // The other arguments are fixed values.
        long[] buffer = new long[ChatContentVos.size()];
        for (int i = 0; i < ChatContentVos.size(); i++) {
            buffer[i] = ChatContentVos.get(i).getMsg_id();
        }
        
        try {
            iCommunicationService.collectionModNotice("", 0, 3, 0, 0, "", 0L, 0, 0, "", "", ChatContentVos.size(), buffer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private final class CollectionServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder service) {

            iCommunicationService = ICommunicationService.Stub.asInterface(service);
            try {
                iCommunicationService.registerChatMessage(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        public void onServiceDisconnected(ComponentName className) {

            try {
                iCommunicationService.unregisterChatMessage(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
}
