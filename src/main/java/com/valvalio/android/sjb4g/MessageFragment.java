package com.valvalio.android.sjb4g;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb4g.db.DBUtils;
import com.valvalio.android.sjb4g.push.PushFileDownloader;
import com.valvalio.android.sjb4g.ui.UiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.PushSettings;
import unnamed.Logger2;
import unnamed.ToolsUtils;
import unnamed.ZipUtils;
import unnamed.UmengStats;

public class MessageFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag that FragmentNavigator matches to create this fragment; it is also the page name for the
     * statistics calls in onResume and onPause.
     */
    public static final String MESSAGE_FRAGMENT_TAG = "MessageFragment";
    /**
     * While true, the rows show selection radios, the left button leaves edit mode, row taps
     * toggle selection and the right button acts as select-all.
     */
    public boolean isEditMode;
    private ListView listView;
    private MessageAdapter adapter;
    private View rootView;
    private ImageButton leftButton;
    private Button rightButton;
    private Button deleteButton;
    /**
     * Tracks the select-all toggle so the right button alternates between the select-all and
     * cancel labels.
     */
    private boolean isAllSelected;
    /**
     * Shared by reference with adapter; each element's enabled field marks its selection in edit
     * mode.
     */
    ArrayList<PushSettings> messages;
    /**
     * Set in onItemClicked before downloadAndOpenMessage runs, then read by its worker thread and
     * by handler.
     */
    PushSettings pushMessage;
    private ProgressDialog progressDialog;
    /**
     * Runs on the Looper of the thread that constructed this fragment, since the no-argument
     * Handler binds to it; arg1 -1 reports failure and 0 success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case -1: {
                    showToastMessage("加载数据失败");
                    break;
                }
                // On success the page has been unzipped and pushMessage.channel already points to
                // its index.html.
                case 0: {
                    openDetailActivity(pushMessage);
                }
            }
            // Only downloadAndOpenMessage sends to this handler, and it shows the dialog before
            // starting its thread, so progressDialog is set here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    public MessageFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_message, null);
        this.initViews(rootView);
        return rootView;
    }

    /**
     * Views are bound before the list is set up because initListView ends in updateEmptyView,
     * which uses rightButton.
     */
    private void initViews(View main) {
        this.bindViews(main);
        this.initListView();
    }

    private void bindViews(View main) {
        rightButton = (Button) main.findViewById(R.id.commond_imagebutton_title_Rightbutton);
        leftButton = (ImageButton) main.findViewById(R.id.commond_imagebutton_title_leftbutton);
        deleteButton = (Button) main.findViewById(R.id.btn_messsage_del);

        TextView titleTextView = (TextView) main.findViewById(R.id.commond_textview_title_name);
        titleTextView.setText(getString(R.string.message_name));
        leftButton.setImageResource(R.drawable.button_menu_selector);
        rightButton.setText(R.string.button_del);

        rightButton.setText(R.string.button_del);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        UmengStats.onPause(getActivity());
        UmengStats.onPageEnd(MESSAGE_FRAGMENT_TAG);
        super.onPause();
    }

    @Override
    public void onResume() {
        UmengStats.onResume(getActivity());
        UmengStats.onPageStart(MESSAGE_FRAGMENT_TAG);
        // 更新unread消息数目
        updateUnreadCount();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commond_imagebutton_title_leftbutton: {
                // 编辑模式下，执行退出编辑模式操作
                if (isEditMode) {
                    exitEditMode();
                } else {
                    // 打开主界面菜单
                    ((MainActivity) getActivity()).toggleMenu();
                }
                break;
            }
            case R.id.commond_imagebutton_title_Rightbutton: {
                // Outside edit mode this button asks to delete everything; inside edit mode it
                // toggles select-all.
                toggleSelectAll();
                break;
            }
            case R.id.btn_messsage_del: {
                // Deleting needs at least one selected row; otherwise a toast says nothing is
                // selected.
                if (isUserSelect()) {
                    confirmDelete(true);
                } else {
                    UiHelper.showToast(getActivity(), getString(R.string.message_del_error_no_select));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns true as soon as any message has enabled set; a null or empty list yields false.
     */
    public boolean isUserSelect() {
        boolean isUserSelect = false;
        if (messages == null || messages.size() == 0) {
            return isUserSelect;
        }
        for (int i = 0; i < messages.size(); i++) {
            PushSettings itemMessage = messages.get(i);
            if (itemMessage.enabled) {
                return true;
            }
        }

        return isUserSelect;
    }

    /**
     * 全选 / 取消
     */
    private void toggleSelectAll() {
        if (messages == null || messages.size() == 0) {
            UiHelper.showToast(getActivity(), getString(R.string.message_none_del));
            return;
        }

        // Trace: with isAllSelected false, a press flips it to true and calls selectAll(false),
        // which marks every item enabled, and the label becomes cancel. The next press flips it
        // back and selectAll(true) clears them all.
        if (isEditMode) {
            isAllSelected = !isAllSelected;
            selectAll(!isAllSelected);

            String s = isAllSelected ? getString(R.string.button_cancel) : getString(R.string.button_all);
            rightButton.setText(s);

            adapter.notifyDataSetChanged();

        } else {
            // 不是编辑模式，删除前，确认提示
            confirmDelete(false);
        }
    }

    /**
     * 选中全部 或 全部取消
     */
    private void selectAll(boolean isClean) {
        // isClean true clears every item's enabled flag and false sets it; a null list is left
        // alone.
        if (messages != null) {
            int sum = messages.size();
            for (int i = 0; i < sum; i++) {
                PushSettings itemMessage = messages.get(i);
                if (isClean) {
                    itemMessage.enabled = false;
                } else {
                    itemMessage.enabled = true;
                }
            }
        }
    }

    /**
     * 删除信息前，确认提示
     * 
     * @param isDelLayout
     *            区分 是 删除选中状态 还是 删除全部。 true: 是删除选中，false:是删除全部
     */
    private void confirmDelete(final boolean isDelLayout) {
        // The delete-all prompt is the default and is replaced when only the selected items are to
        // be removed.
        String msg = getActivity().getString(R.string.message_delete_all_msg);
        if (isDelLayout) {
            msg = getActivity().getString(R.string.message_delete_select_msg);
        }

        String oklabel = getActivity().getString(R.string.button_ok);
        String cancelLabel = getActivity().getString(R.string.button_cancel);

        DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (isDelLayout) {
                    deleteSelectedMessages();
                } else {
                    deleteAllMessages();
                }

                // 更新未读消息
                updateUnreadCount();
                // The list is refreshed after removal. Once it is empty, the fragment leaves edit
                // mode and shows the empty placeholder.
                adapter.notifyDataSetChanged();
                if (messages.size() <= 0) {
                    exitEditMode();
                    updateEmptyView();
                }

            }
        };

        // The negative button has no listener, so cancelling just closes the dialog and nothing is
        // deleted.
        UiHelper.showYesNoAlertDialog(getActivity(), "信息提示", msg, oklabel, cancelLabel, onYesClickListener, null);
    }

    /**
     * 删除 所有 消息
     */
    private void deleteAllMessages() {
        // Each row is removed from the database by its displayType value before the in-memory list
        // is cleared.
        int sum = messages.size();
        for (int i = 0; i < sum; i++) {
            DBUtils.deletePushMessageById(getActivity(), messages.get(i).displayType);
        }

        messages.clear();
        adapter.notifyDataSetChanged();
        // 删除所有消息，包括富本体等SD文件。
        try {
            // The whole ailk folder under getSDPath() is removed. A failure here is only logged,
            // so the database and the list stay cleared.
            File file = new File(getSDPath() + "/ailk/");
            ToolsUtils.delete(file);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
    }

    /**
     * 删除选中状态的消息
     */
    private void deleteSelectedMessages() {
        int sum = messages.size();
        // Walks backwards so that remove(i) only shifts elements already visited. For example,
        // with selected items at 0 and 1, index 1 goes first and then index 0, and neither is
        // skipped.
        for (int i = sum - 1; i >= 0; i--) {
            PushSettings itemMessage = messages.get(i);
            if (itemMessage.enabled) {

                DBUtils.deletePushMessageById(getActivity(), itemMessage.displayType);
                messages.remove(i);
            }
        }
    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.message_listView);
        // A null result becomes an empty list, so the adapter and the deletion code always have a
        // list to work on.
        messages = (ArrayList<PushSettings>) DBUtils.getPushMessage(getActivity());
        if (messages == null) {
            messages = new ArrayList<PushSettings>();
        }
        // The list is shown in the reverse of the order DBUtils returns.
        Collections.reverse(messages);
        // The adapter keeps this same list object, so deletions and flag changes made in the
        // fragment show up after a notify.
        adapter = new MessageAdapter(messages, getActivity());
        listView.setAdapter(adapter);

        AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles that row's selection instead of opening it.
                if (isEditMode) {
                    toggleItemSelection(position);
                } else {
                    onItemClicked(position);
                }
            }
        };

        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, final View arg1, final int arg2, long arg3) {
                // Returning false leaves the long press unconsumed, so the list may also deliver a
                // click for the same press. That click lands in edit mode and toggles that row.
                enterEditMode();
                // 为true则不处理short的
                return false;
            }
        };

        listView.setOnItemClickListener(onListItemClick);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        // 显示空的消息 图片
        updateEmptyView();
    }

    /**
     * Flips one row's selection flag and invalidates the adapter so the radio icons redraw.
     */
    protected void toggleItemSelection(int position) {
        PushSettings itemMessage = messages.get(position);
        itemMessage.enabled = !itemMessage.enabled;
        adapter.notifyDataSetInvalidated();
    }

    /**
     * The placeholder image and text are shown only when the list is empty, and in that case the
     * right button is also recolored.
     */
    private void updateEmptyView() {
        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.iv_message_none);
        TextView tvMessageNone = (TextView) rootView.findViewById(R.id.tv_message_none);

        if (messages != null && messages.size() > 0) {
            ivIcon.setVisibility(View.GONE);
            tvMessageNone.setVisibility(View.GONE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            tvMessageNone.setVisibility(View.VISIBLE);
            rightButton.setTextColor(getResources().getColor(R.color.menu_right_button));
        }
    }

    private void openLocalUrl(String localUrl) {
        try {
            if (localUrl.length() > "local://".length()) {
                String className = "";
                String tagName = "";
                String[] b = localUrl.substring("local://".length()).split("/");
                if (b != null) {
                    className = b[0];
                    if (b.length > 1) {
                        tagName = b[1];
                    }
                }

                startPage(className, tagName);
            }

        } catch (Exception e) {
            Logger2.printThrowable(e);
        }

    }

    /**
     * With application package p, className MainActivity becomes the explicit target
     * p.MainActivity.
     */
    private void startPage(String className, String tag) {
        // 点击消息中的本体数据: ex: local://MainActivity/HomePageFragment, the class relative to the app package
        FragmentNavigator.startFragmentOrActivityByTag(getActivity(), getActivity().getPackageName() + "." + className, tag);

    }

    /**
     * 提示消息，简化Toast Message 代码
     * 
     * @param string
     *            提示消息
     */
    private void showToastMessage(String string) {
        UiHelper.showToast(getActivity(), string);
    }

    /**
     * Shows a progress dialog, then downloads and unpacks on a new thread. The outcome comes back
     * only through handler, which also dismisses the dialog.
     */
    private void downloadAndOpenMessage() {
        progressDialog = ProgressDialog.show(this.getActivity(), null, "正在载入详情,请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushFileDownloader hDownloader = new PushFileDownloader(getSDPath());
                // downFile reports failure as -1. The archive is written to ailk/temp.zip under
                // getSDPath(), and the next lines rebuild that same path.
                int result = hDownloader.downFile(pushMessage.actionName, "ailk/", "temp.zip");
                Message msg = handler.obtainMessage();
                File zipFile = null;

                try {
                    zipFile = new File(getSDPath() + "/ailk/temp.zip");

                    if (result != -1) {
                        // Every entry is checked against the target folder before extraction. An
                        // entry resolving outside pushMessage.message throws IOException, which
                        // takes the failure path.
                        checkZipEntries(zipFile, pushMessage.message);
                        ZipUtils.upZipFile(zipFile, pushMessage.message);
                        // priority 2 marks the message as unpacked, and channel becomes a file URL
                        // to its index.html. Both are saved so onItemClicked can reuse the files
                        // next time.
                        pushMessage.priority = 2;
                        msg.arg1 = 0;
                        pushMessage.channel = "file:///" + pushMessage.message + "/index.html";
                        DBUtils.updateOrInsertPushMessage(getActivity(), pushMessage);
                    } else {
                        msg.arg1 = -1;
                    }
                } catch (Exception e) {
                    msg.arg1 = -1;
                    Logger2.printThrowable(e);
                } finally {
                    // 删除ZIP文件
                    if (zipFile != null && zipFile.exists()) {
                        zipFile.delete();
                    }
                }
                // Sent after the finally block, so the zip is already deleted when the handler
                // opens the detail.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Throws IOException on the first entry whose canonical path is neither the base folder itself
     * nor inside it.
     */
    private static void checkZipEntries(File zipFile, String folderPath) throws IOException {
        File base = new File(folderPath).getCanonicalFile();
        // The trailing separator stops a sibling such as /a/bc from passing as inside /a/b. For
        // example, entry ../x under /a/b resolves to /a/x and is rejected.
        String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        // Closed in finally so the archive is released even when an entry is rejected.
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String target = new File(base, entry.getName()).getCanonicalPath();
                if (!target.equals(base.getPath()) && !target.startsWith(basePath)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            zf.close();
        }
    }

    /**
     * 获取SDCARD存储路径
     * 
     * @return SDCARD directory 路径
     */
    public String getSDPath() {
        // When external storage is not mounted, this falls back to the app's external cache dir,
        // or to the internal cache dir when that is unavailable.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            File dir = this.getActivity().getExternalCacheDir();
            sdDir = dir != null ? dir : this.getActivity().getCacheDir();
        }
        // Returned without a trailing separator; callers append "/ailk/" to it.
        return sdDir.toString();
    }

    private void openDetailActivity(PushSettings item) {
        // The detail screen receives retryCount as Type, iconUrl as Content, linkUrl as Title and
        // channel as HrefText.
        Intent intent = new Intent(getActivity(), PushMessageDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("Type", item.retryCount);
        extras.putString("Content", item.iconUrl);
        extras.putString("Title", item.linkUrl);
        extras.putString("HrefText", item.channel);
        extras.putString("ActivityTag", "Message_Detail_Activity");
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void updateUnreadCount() {
        // getActivity() is null once the fragment is detached, and then the count is not
        // refreshed.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.getmMenu().setMessageCount(mainActivity.getNumUnReadMessage());
        }

    }

    private void onItemClicked(int position) {
        // 已读
        messages.get(position).status = 1;
        // The read flag is persisted first, and a fresh adapter is set so the unread dot
        // disappears for this row.
        DBUtils.updateOrInsertPushMessage(getActivity(), messages.get(position));
        adapter = new MessageAdapter(messages, getActivity());
        listView.setAdapter(adapter);
        PushSettings item = messages.get(position);
        switch (item.retryCount) {
            case 1: {
                openDetailActivity(item);
                break;
            }
            case 2: {
                // Stored so the download thread and the handler know which message to update and
                // open.
                pushMessage = item;
                switch (item.priority) {
                    // priority 2 means the page is already unpacked; if its index.html has since
                    // disappeared, the page is downloaded again.
                    case 2: {
                        File f = new File(item.message + "/index.html");
                        if (f.exists()) {
                            openDetailActivity(item);
                            updateUnreadCount();
                            return;
                        }
                        downloadAndOpenMessage();
                        updateUnreadCount();
                        return;
                    }
                    // priority 0 means the page has not been downloaded yet.
                    case 0: {
                        downloadAndOpenMessage();
                        updateUnreadCount();
                        return;
                    }
                    default:
                        updateUnreadCount();
                        return;
                }
            }
            case 3: {
                openLocalUrl(item.channel);
                break;
            }
            default: {
                break;
            }
        }
        // Each branch of case 2 refreshes the count itself and returns early, so the count is
        // updated once per tap.
        updateUnreadCount();
    }

    /**
     * 切换为编辑模式, 编辑模式即删除操作
     */
    private void enterEditMode() {
        // Selections are cleared on entry, so edit mode starts with nothing selected.
        isEditMode = true;
        selectAll(true);
        deleteButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.button_all));
        leftButton.setImageResource(R.drawable.button_back_selector);
        adapter.notifyDataSetChanged();
    }

    /**
     * 切换为普通模式
     */
    private void exitEditMode() {
        // Item enabled flags are left as they are here; enterEditMode clears them the next time.
        isEditMode = false;
        deleteButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.button_del));
        leftButton.setImageResource(R.drawable.button_menu_selector);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        // Leaving the screen drops edit mode, so the user comes back to the normal list.
        exitEditMode();
        super.onStop();
    }

    /**
     * 是否要处理Back事件
     * 
     * @return true 表示已被Fragment自行处理，false表示此事件需要Activity来处理。
     */
    public boolean onBackPressed() {
        // The mode is captured before exiting, so the caller learns whether this press was used to
        // leave edit mode.
        boolean result = isEditMode;
        if (isEditMode) {
            exitEditMode();
        }
        return result;
    }

    /**
     * Renders the fragment's messages list directly and reads the outer isEditMode to choose
     * between the selection radios and the right arrow.
     */
    public class MessageAdapter extends BaseAdapter {
        private List<PushSettings> items = null;
        private Context context;
        private LayoutInflater inflater;

        public MessageAdapter(List<PushSettings> messageList, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.items = messageList;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        public long getItemId(int arg0) {
            // The row id is just the position.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused. A new view is inflated, and its child views cached in a ViewHolder
            // tag, only when convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.message_item_view, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.message_item_left_imageview);
                holder.title = (TextView) convertView.findViewById(R.id.message_item_title_textview);
                holder.subtitle = (TextView) convertView.findViewById(R.id.message_item_subtitle_textview);
                holder.date = (TextView) convertView.findViewById(R.id.message_item_date_textview);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.message_item_del);
                holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_message_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PushSettings item = items.get(position);

            // status: 0表示未读，1表示已读
            if (item.status == 0) {
                holder.icon.setImageResource(R.drawable.bg_selector_h);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            // linkUrl is shown as the title and iconUrl as the subtitle, matching the Title and
            // Content extras sent by openDetailActivity.
            holder.title.setText(item.linkUrl);
            holder.subtitle.setText(item.iconUrl);

            // In edit mode the radio reflects the item's enabled flag and the right arrow is
            // hidden.
            if (isEditMode) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                if (item.enabled) {
                    holder.deleteIcon.setImageResource(R.drawable.radio_on);
                } else {
                    holder.deleteIcon.setImageResource(R.drawable.radio_off);
                }
                holder.rightIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.rightIcon.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * 消息单元 Item的 视图对象
         */
        public final class ViewHolder {
            public ImageView icon;
            public ImageView deleteIcon;
            public TextView title;
            public TextView subtitle;
            public TextView date;
            public ImageView rightIcon;
        }
    }
}
