/*
 * Runs the customer-service chat around the ChatDbManager store: the list on screen is only ever
 * filled from that store, never straight from a server reply. Opening the screen shows what is
 * stored, then asks the server for the conversation, saves each entry by its ID and redraws. Typed
 * text, or a gallery picture shrunk and sent as a Base64 JPEG, goes out through a DataRequest and
 * is stored only once the reply carries an ID. ChatAdapter reads the shared messages list to build
 * one bubble per entry.
 */
package com.telvivia.bizhi1.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telvivia.bizhi1.PublicActivity;
import com.telvivia.bizhi1.R;
import com.telvivia.bizhi1.chat.chatdb.ChatDbManager;
import com.telvivia.bizhi1.utils.AbStrUtil;
import com.telvivia.bizhi1.utils.UriToPathUtil;
import com.example.commonlib.utils.RxPhotoTool;
import com.example.commonlib.utils.ToastUtils;
import com.example.guard.D;
import com.example.guard.DataRequest;
import com.example.guard.F;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer-service chat: the conversation kept on the device, brought up to date from the
 * server (adviseList) when the screen opens; what the user types, or a picture from the gallery,
 * is sent with advise and kept once the server has it.
 */
public class ListViewChatActivity extends PublicActivity implements View.OnClickListener {

    private ListView listView;
    private EditText inputText;
    /**
     * Rows from ChatDbManager.list, oldest first, with keys ID, isMine, content, img and time;
     * ChatAdapter reads this list directly, so each change needs notifyDataSetChanged.
     */
    private final List<Map<String, String>> messages = new ArrayList<>();
    private ChatAdapter adapter;
    /**
     * Both requests are held so onDestroy can cancel them; sendRequest stays null until the first
     * send.
     */
    private DataRequest listRequest;
    private DataRequest sendRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBtn.setText(AbStrUtil.l10n("联系客服"));
        View view = View.inflate(this, R.layout.activity_chat, null);
        selfview.addView(view, D.FRAME(0, D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN() - (D.HEIGHT_STATUSBAR() + D.HEIGHT_NAVBAR)));
        listView = view.findViewById(R.id.chat_list);
        inputText = view.findViewById(R.id.chat_input);
        Button sendBtn = view.findViewById(R.id.chat_send);
        sendBtn.setText(AbStrUtil.l10n("发送"));
        sendBtn.setOnClickListener(this);
        Button pictureBtn = view.findViewById(R.id.chat_picture);
        pictureBtn.setText(AbStrUtil.l10n("图片"));
        pictureBtn.setOnClickListener(this);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        // Stored messages appear at once; loadFromServer redraws again when its answer arrives.
        showMessages();
        loadFromServer();
    }

    private void showMessages() {
        // The list is rebuilt from the store rather than appended to, so a message saved twice
        // under one ID shows once.
        messages.clear();
        messages.addAll(ChatDbManager.list());
        adapter.notifyDataSetChanged();
        // Scrolls to the last row, the newest message, since the store orders by time.
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Every message the server holds for this user is kept, by its ID, then the list is shown again. */
    private void loadFromServer() {
        listRequest = new DataRequest();
        listRequest.adviseList(new HashMap());
        listRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map map) {
                List arr = F.getList(map, "bookArr");
                for (int i = 0; i < arr.size(); i++) {
                    Map m = F.getMap(arr, i);
                    // Entries with an empty ID are skipped, because the ID is what lets save
                    // replace an earlier copy instead of adding a second row.
                    if (F.len(F.getStr(m, "ID")) == 0) continue;
                    // isReply 1 marks the service's answer and is stored as not mine; any other
                    // value counts as the user's. The time string is turned into a number so the
                    // store can sort by it.
                    ChatDbManager.save(F.getStr(m, "ID"), F.getInt(m, "isReply") != 1, F.getStr(m, "content"),
                            F.getStr(m, "imgBase64Str"), F.toLong(F.getStr(m, "time")));
                }
                showMessages();
            }
        };
    }

    /**
     * Sends one message, text or picture, with the other argument ""; the adapter shows a picture
     * whenever img decodes, otherwise the text.
     */
    private void send(final String content, final String imgBase64Str) {
        Map dic = new HashMap();
        dic.put("content", content);
        dic.put("imgBase64Str", imgBase64Str);
        sendRequest = new DataRequest();
        sendRequest.advise(dic);
        sendRequest.delegate = new DataRequest.DataRequestDelegate() {
            @Override
            public void finishedBlock(Map map) {
                String ID = F.getStr(map, "ID");
                // A reply without an ID counts as a failure: nothing is stored and the list stays
                // as it was.
                if (F.len(ID) == 0) {
                    ToastUtils.showShort(AbStrUtil.l10n("发送失败"));
                    return;
                }
                // Stored as mine under the server's ID and time, so a later save under this ID
                // replaces this row.
                ChatDbManager.save(ID, true, content, imgBase64Str, F.toLong(F.getStr(map, "time")));
                showMessages();
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_send) {
            String content = inputText.getText().toString();
            // Only empty or all-blank input is refused; the untrimmed text is what gets sent.
            if (content.trim().length() == 0) {
                ToastUtils.showShort(AbStrUtil.l10n("请输入内容"));
                return;
            }
            inputText.setText("");
            send(content, "");
        } else if (v.getId() == R.id.chat_picture) {
            RxPhotoTool.openLocalImage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result without data.
        if (requestCode != RxPhotoTool.GET_IMAGE_FROM_PHONE || resultCode != Activity.RESULT_OK || data == null) return;
        String path = UriToPathUtil.getRealFilePath(this, data.getData());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so the sample size is chosen before any pixels are
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Pictures are sent at most about 800 pixels across.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 800);
        // The sample size is the longest side divided by 800, rounded down and at least 1: a
        // 1500-pixel side gives 1 (full size), a 4000-pixel side gives 5.
        options.inJustDecodeBounds = false;
        // A null path skips the second decode and ends at the failure toast below.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            ToastUtils.showShort(AbStrUtil.l10n("图片读取失败"));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80, then Base64 with NO_WRAP, so the string sent carries no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        send("", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listRequest != null) listRequest.cancel();
        if (sendRequest != null) sendRequest.cancel();
    }

    /** The user's messages on the right in blue, the service's on the left in gray. */
    class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each position gets a freshly built row; convertView is not reused.
            Map<String, String> m = messages.get(position);
            // ChatDbManager.list writes isMine as "1" or "0"; any other value is drawn as the
            // service's message.
            boolean mine = "1".equals(m.get("isMine"));
            LinearLayout row = new LinearLayout(ListViewChatActivity.this);
            row.setGravity(mine ? Gravity.END : Gravity.START);
            int pad = D.DP2PX(8);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            View bubble;
            String img = F.toString(m.get("img"));
            // An empty img means a text message; a non-empty one that fails to decode also falls
            // back to the text bubble and shows content.
            byte[] bytes = img.length() > 0 ? Base64.decode(img, Base64.DEFAULT) : null;
            Bitmap picture = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (picture != null) {
                ImageView imageView = new ImageView(ListViewChatActivity.this);
                imageView.setAdjustViewBounds(true);
                // With adjustViewBounds, a picture scales down to fit 160 dp on either side and
                // keeps its proportions.
                imageView.setMaxWidth(D.DP2PX(160));
                imageView.setMaxHeight(D.DP2PX(160));
                imageView.setImageBitmap(picture);
                bubble = imageView;
            } else {
                TextView textView = new TextView(ListViewChatActivity.this);
                textView.setText(F.toString(m.get("content")));
                textView.setTextSize(15);
                textView.setTextColor(mine ? 0xffffffff : 0xff222222);
                textView.setPadding(pad, pad, pad, pad);
                bubble = textView;
            }
            bubble.setBackgroundColor(mine ? 0xff007aff : 0xffe5e5ea);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
