package com.mirero.ecloud.im.activity.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.mirero.ecloud.ImageViewActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.communication.NetworkUtil;
import com.mirero.ecloud.im.activity.ChatActivity;
import com.mirero.ecloud.im.activity.adapter.holder.ChatItemSingleImageTextHolder;
import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.RobotMessage;
import com.mirero.ecloud.store.DatabaseHelper;
import com.mirero.ecloud.utils.ChatContentDownLoad;
import com.mirero.ecloud.utils.FileHelper;
import com.mirero.ecloud.utils.NotifyUtil;
import com.mirero.ecloud.utils.OpenFiles;
import com.mirero.ecloud.utils.VoicePlayer;
import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Adapter for chat cells. It is also the download and voice-playback callback target. Each
 * long-press listener below captures the model and row position at bind time and passes the chosen
 * menu label to messageSend.
 */
@SuppressLint("NewApi")
public class ChatContentAdapter extends ArrayAdapter<ChatContentModel> implements
    ChatContentDownLoad.ContentDownloadListener, VoicePlayer.VoiceCallback{
  private Context mContext;
  private boolean isRobot;
  private String fileName = "";
  private IMessageSendCallBack messageSend;

  /**
   * Long-press menu for text-like cells. The items shown depend on contenttype, sendflag and
   * fromToFlag. Dispatch goes by label text, so item order only affects display.
   */
  class ChatCellLongClickListener implements View.OnLongClickListener {
    private ChatContentModel model;
    private int position;

    public ChatCellLongClickListener(ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      // Copy and forward are offered for contenttype 0, 1, 3 and 7. Collection also accepts 2.
      // Translate accepts only 0.
      if (model.getContenttype() == 0
          || model.getContenttype() == 7
          || model.getContenttype() == 1||model.getContenttype() == 3) {
        adapter.add(mContext.getResources().getString(R.string.copy));
      }
      // Resend appears only when sendflag is 1 or 2.
      if ((model.getSendflag() == 2)
          || (model.getSendflag() == 1)) {
        adapter.add(mContext.getResources().getString(R.string.resend_full));
      }
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      if (model.getContenttype() == 0
          || model.getContenttype() == 7
          || model.getContenttype() == 1
          || model.getContenttype() == 3) {
        adapter
            .add(mContext.getResources().getString(R.string.forwarding));
      }
      if (model.getContenttype() == 0
          || model.getContenttype() == 7
          || model.getContenttype() == 1
          || model.getContenttype() == 2
          || model.getContenttype() == 3
          ) {
        adapter
            .add(mContext.getResources().getString(R.string.collection));
      }
      // Revoke needs fromToFlag 2, one of the copyable content types, isRevoke passing and a
      // non-robot chat. beforeMinute is only logged and does not affect the decision.
      if (model.getFromToFlag() == 2
          && (model.getContenttype() == 0 || model.getContenttype() == 7
          || model.getContenttype() == 1 || model.getContenttype() == 3)) {
        long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
        System.out.println("beforeMinute===>>>" + beforeMinute);
        if (isRevoke(model) && !isRobot) {
          adapter.add(mContext.getResources().getString(R.string.revoke));
        }
      }
      if (model.getContenttype() == 0) {
        adapter.add(mContext.getResources().getString(R.string.translate));
      }
      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, index, this);
          String order = adapter.getItem(index);
          // The callback receives the label string, not the menu index, and the chat row position
          // captured by this listener.
          messageSend.onLongClick(order, position);
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });
      // Returning true consumes the long press, so a normal click is not also delivered for the
      // same gesture.
      return true;
    }

  }

  /**
   * Long-press menu for file cells. Open and download are handled here. Every other label goes to
   * messageSend.
   */
  class ChatFileCellLongClickListener implements View.OnLongClickListener {
    private ChatContentModel model;
    private int position;

    public ChatFileCellLongClickListener(ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      adapter.add(mContext.getResources().getString(R.string.forwarding));
      adapter.add(mContext.getResources().getString(R.string.collection));
      // Revoke is skipped for robot chats even when isRevoke passes.
      if (model.getFromToFlag() == 2 && isRevoke(model)) {
        if (!isRobot) {
          adapter.add(mContext.getResources().getString(R.string.revoke));
        }
      }
      // With no local attachment path, only download is offered; with one, only open.
      if (model.getAttachment() == null || TextUtils.isEmpty(model.getAttachment())) {
        
        adapter.add(mContext.getResources().getString(R.string.down));
      } else {
        adapter.add(mContext.getResources().getString(R.string.open));
      }

      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, position, this);
          // Matching is on the displayed label, so R.string.open and R.string.down must read
          // exactly these literals. Any other text falls through to messageSend.onLongClick.
          String st = (String) parent.getAdapter().getItem(position);

          if (st.equals("打开")) {// 文件已下载的话进行打开，否则开启下载
            if (!FileHelper.isSDCardMounted()) {
              Toast.makeText(getContext(), "SD卡未装载", Toast.LENGTH_SHORT).show();
              // Returns without dismissing, so the menu stays open after the toast.
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            if (TextUtils.isEmpty(model.getAttachment())) {
              dialog.dismiss();
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            // The attachment path is only known to be non-empty here. The existence check below
            // reports missing files before any intent is built.
            File currentPath = new File(model.getAttachment());
            if (!currentPath.exists()) {
              Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            final String fileName = currentPath.toString();
            try {
              // Extension groups are tried in this order and the first matching resource array
              // wins. A name matching none of them gets the install-an-app toast.
              if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingImage))) {
                Intent _Intent = new Intent(getContext(), ImageViewActivity.class);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_TYPE,
                    ImageViewActivity.IMAGE_SOURCE_FILE);
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_SOURCE,
                    model.getAttachment());
                _Intent.putExtra(ImageViewActivity.IMAGE_SOURCE_ID, model.getId());
                getContext().startActivity(_Intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingWebText))) {
                Intent intent = OpenFiles.getHtmlFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingPackage))) {
                Intent intent = OpenFiles.getApkFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingAudio))) {
                Intent intent = OpenFiles.getAudioFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingVideo))) {
                Intent intent = OpenFiles.getVideoFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingText))) {
                Intent intent = OpenFiles.getTextFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingPdf))) {
                Intent intent = OpenFiles.getPdfFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingWord))) {
                Intent intent = OpenFiles.getWordFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingExcel))) {
                Intent intent = OpenFiles.getExcelFileIntent(currentPath);
                getContext().startActivity(intent);
              } else if (checkEndsWithInStringArray(fileName, getContext().getResources()
                  .getStringArray(R.array.fileEndingPPT))) {
                Intent intent = OpenFiles.getPPTFileIntent(currentPath);
                getContext().startActivity(intent);
              } else {

                Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
              }
            } catch (Exception e) {

              Toast.makeText(getContext(), "无法打开，请安装相应的软件！", Toast.LENGTH_SHORT).show();
            }


          } else if (st.equals("下载")
              && TextUtils.isEmpty(model.getAttachment())
              && !TextUtils.isEmpty(model.getAttachmentUrl())) {
            // "none" aborts with a toast and leaves the menu open.
            if (NetworkUtil.isNetworkAvailable().equals("none")) {
              Toast.makeText(getContext(), "无法下载附件,请检查网络配置", Toast.LENGTH_SHORT).show();
              NBSEventTraceEngine.onItemClickExit();
              return;
            }
            // On "mobile" the user confirms first; the attachment name is formatted into the
            // prompt. Every other network value downloads at once.
            if (NetworkUtil.isNetworkAvailable().equals("mobile")) {
              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
              builder.setMessage(String.format(
                  mContext.getResources().getString(R.string.network_type_hint),
                  model.getAttachmentName()));
              builder.setTitle(mContext.getResources().getString(R.string.hint));
              builder.setPositiveButton(
                  mContext.getResources().getString(R.string.ok),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      downloadChatContent(model);

                    }
                  });
              builder.setNegativeButton(
                  mContext.getResources().getString(R.string.cancel),
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();

                    }
                  });
              builder.create().show();

            } else {
              downloadChatContent(model);

            }

          } else {
            // The inner position is the menu row. The outer listener's position is the chat row
            // the callback needs.
            String order = adapter.getItem(position);
            messageSend.onLongClick(order, ChatFileCellLongClickListener.this.position);
          }
          // The menu closes right away even when the mobile-data confirmation is still showing,
          // because that is a separate dialog.
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });

      return true;
    }

  }

  /**
   * Long-press menu for single image-text cells. Revoke is applied locally here instead of through
   * messageSend.onLongClick.
   */
  class ChatImageTextCellLongClickListener implements View.OnLongClickListener {
    private ChatContentModel model;
    private int position;
    private ChatItemSingleImageTextHolder singleImgText;

    public ChatImageTextCellLongClickListener(
        ChatItemSingleImageTextHolder singleImgText, ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
      this.singleImgText = singleImgText;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      adapter.add(mContext.getResources().getString(R.string.collection));
      adapter.add(mContext.getResources().getString(R.string.forwarding));
      // Revoke needs fromToFlag 2 and the single image-text content type, plus isRevoke and a
      // non-robot chat. beforeMinute is only logged.
      if (model.getFromToFlag() == 2
          && model.getContenttype() == RobotMessage.SINGLE_IMAGE_TEXT_TYPE) {
        long beforeMinute = NotifyUtil.getBeforeMinute(model.getChattime());
        System.out.println("beforeMinute===>>>" + beforeMinute);
        if (isRevoke(model)) {
          if (!isRobot) {
            adapter.add(mContext.getResources().getString(R.string.revoke));
          }
        }
      }
      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, position, this);
          if (adapter.getItem(position) == mContext.getResources().getString(R.string.revoke)) {
            // The revoke branch rewrites contenttype to 0 for every im_chat_content row with this
            // msg_id, then reports the chat row through onSingleImgText.
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(mContext);
            ContentValues values = new ContentValues();
            values.put("contenttype", 0);
            SQLiteDatabase database = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
            // msgid is bound as a string argument to the msg_id placeholder.
            String[] msgIds = {model.getMsgid() + ""};
            // platform databases go through the monitoring agent, others update directly
            if ((Object) database instanceof android.database.sqlite.SQLiteDatabase) {
                NBSSQLiteInstrumentation.update((android.database.sqlite.SQLiteDatabase) (Object) database,
                    "im_chat_content", values, "msg_id = ?", msgIds);
            } else {
                database.update("im_chat_content", values, "msg_id = ?", msgIds);
            }
            
            // The outer listener's position identifies the chat row, not the tapped menu row.
            messageSend.onSingleImgText(ChatImageTextCellLongClickListener.this.position);
          }
          else {
            String order = adapter.getItem(position);
            messageSend.onLongClick(order, ChatImageTextCellLongClickListener.this.position);
          }
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });

      return true;
    }

  }

  /**
   * Long-press menu for voice cells. Voice-to-text is always the last item and is handled by
   * messageSend like the rest.
   */
  class ChatVoiceCellLongClickListener implements View.OnLongClickListener {

    private ChatContentModel model;
    private int position;

    public ChatVoiceCellLongClickListener(ChatContentModel model, int position) {
      this.model = model;
      this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
      View viewDialog = View.inflate(mContext, R.layout.im_dialog_list, null);
      Dialog dialog = new Dialog(mContext, R.style.white_dialog);
      dialog.setCancelable(true);
      dialog.getWindow().setGravity(Gravity.CENTER);
      dialog.addContentView(viewDialog, new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
      dialog.show();
      TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title);
      title.setText(ChatActivity.subject);
      ListView listview = (ListView) viewDialog.findViewById(R.id.dialog_content_listview);
      final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
          R.layout.im_dialog_list_item, R.id.dialog_list_item_tv);
      adapter.add(mContext.getResources().getString(R.string.delete_lable));
      adapter.add(mContext.getResources().getString(R.string.collection));
      // Revoke needs fromToFlag 2, isRevoke passing and a non-robot chat.
      if (model.getFromToFlag() == 2 && isRevoke(model)) {
        if (!isRobot) {
          adapter.add(mContext.getResources().getString(R.string.revoke));
        }
      }
      adapter.add(mContext.getResources().getString(R.string.voicetotext));
      listview.setAdapter(adapter);
      listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          NBSEventTraceEngine.onItemClickEnter(view, position, this);
          String order = adapter.getItem(position);
          messageSend.onLongClick(order, ChatVoiceCellLongClickListener.this.position);
          dialog.dismiss();
          NBSEventTraceEngine.onItemClickExit();
        }
      });
      return true;
    }

  }
}
