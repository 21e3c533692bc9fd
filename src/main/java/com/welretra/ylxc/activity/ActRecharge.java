/*
 * Runs a phone top-up screen. On creation it pre-fills the phone field with the stored "username",
 * reformatted into space-separated groups, and starts GainTopUpPhoneListTask to load the
 * selectable amounts. The user picks an amount in the MultiLineRadioGroup and types a number or
 * picks one from the contacts app, and onRecharge then starts TopUpPhoneTask. Both tasks report
 * back through the shared handler, which parses the JSON reply and on success opens ActPayConfirm.
 * The two task fields act as in-flight guards and are cleared in the handler after each message,
 * so a new request can start only once the previous reply has been handled.
 */
package com.welretra.ylxc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.ylxc.R;
import com.welretra.ylxc.dialog.LoadingDialog;
import com.welretra.ylxc.task.GainTopUpPhoneListTask;
import com.welretra.ylxc.task.TopUpPhoneTask;
import com.welretra.ylxc.ui.widget.MultiLineRadioGroup;
import com.welretra.ylxc.util.SharedPreferencesUtil;
import com.welretra.ylxc.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActRecharge extends BaseActivity implements MultiLineRadioGroup.OnCheckedChangedListener {

    private EditText mPhoneEdit;
    private MultiLineRadioGroup mCallingGroup;
    private TextView mRechargeTxt;

    /**
     * Each field is non-null only between starting its task and the next message the handler
     * processes; runHttpDataTask and onRecharge refuse to start a second task while it is set.
     */
    private GainTopUpPhoneListTask mPhoneListTask;
    private TopUpPhoneTask mPhoneTask;

    /**
     * Amount without its last label character, e.g. "50"; onCreate defaults it to "50" so a
     * recharge can proceed before any item is checked.
     */
    private String mSelectAmount = null;
    /**
     * Values of Recharge_Pervalue collected from the amount-list reply and handed to the radio
     * group.
     */
    private List<String> amounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recharge);
        mPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        // Thirteen characters fit an 11-digit number plus the two group spaces, e.g. "138 0013
        // 8000".
        mPhoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        String uname = SharedPreferencesUtil.getInstance(ActRecharge.this).getStringValue("username");
        if(!TextUtils.isEmpty(uname)){
            // Whitespace is stripped first so a stored value with or without spaces formats the
            // same way.
            uname = uname.replaceAll("\\s*", "");
            uname = phoneFormat(uname);
            mPhoneEdit.setText(uname);
            mPhoneEdit.setSelection(uname.length());
        }

        // Inserts a space after the 3rd and 7th digit while typing, and drops a trailing space when deleting
        mPhoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged( CharSequence s, int start, int before,int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                // Kept in a field so afterTextChanged can tell typing (length grew) from deleting.
                beforeLen = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = mPhoneEdit.getText().toString();
                afterLen = txt.length();
                if(afterLen > beforeLen){
                    // Length 4 or 9 means a digit was just typed where a separator belongs, e.g.
                    // "1381" becomes "138 1" and "138 00131" becomes "138 0013 1". The setText
                    // call re-enters this watcher with beforeLen 4 and afterLen 5, which matches
                    // neither length, so it stops.
                    if(txt.length()==4 || txt.length()==9) {
                        mPhoneEdit.setText( new StringBuffer(txt).insert(txt.length()-1, " ").toString());
                        mPhoneEdit.setSelection(mPhoneEdit.getText().length());
                    }
                }else{
                    // Deleting the digit after a separator leaves "138 ", which is trimmed to
                    // "138" so a backspace never lands on a bare space; the re-entered call sees
                    // no trailing space and does nothing.
                    if(txt.endsWith(" ")){
                        mPhoneEdit.setText(new StringBuffer(txt).delete((afterLen-1), afterLen).toString());
                        mPhoneEdit.setSelection(mPhoneEdit.getText().length());
                    }
                }
            }
        });

        initTopView();
        mRechargeTxt = (TextView) findViewById(R.id.recharge_txt);
        // Matches the "50" default in mSelectAmount until the user checks another item.
        mRechargeTxt.setText("应付：¥ 50.00");
        mSelectAmount = "50";
        mCallingGroup = (MultiLineRadioGroup) findViewById(R.id.calling);
        mCallingGroup.setOnCheckChangedListener(this);
        // Runs after mCallingGroup is assigned, because the reply handler fills that group.
        runHttpDataTask();
    }

    /**
     * Shared between beforeTextChanged and afterTextChanged of the watcher above; both are
     * measured on the whole text, not the edited range.
     */
    int beforeLen = 0 ,afterLen = 0;

    /**
     * 格式化电话号码
     */
    private String phoneFormat(String phone){
        String _phone = "";
        Log.e("phoneFormat","Phone：  "+phone);
        // Numbers starting with "1" group as 3-4-rest once they reach 8 digits, e.g. "13800138000"
        // gives "138 0013 8000"; two digits give "1 3", and three to seven digits give "138 " plus
        // the rest, so exactly three digits end in a space. Other numbers stay unchanged up to 3
        // digits, then split as 3-rest and, from 7 digits on, as 3-4-rest.
        if(phone.startsWith("1")) {
            if(phone.length()==1) {
                _phone = phone;
            }else if(phone.length() > 1 && phone.length() < 3) {
                _phone = phone.substring(0, 1) + " " + phone.substring(1, phone.length());
            }else if(phone.length() >= 3 && phone.length() < 8) {
                _phone = phone.substring(0, 3) + " " + phone.substring(3, phone.length());
            }else if(phone.length() >= 8) {
                _phone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, phone.length());
            }
        }else{
            if(phone.length()<=3) {
                _phone = phone;
            }else if(phone.length() > 3 && phone.length() < 7) {
                _phone = phone.substring(0, 3) + " " + phone.substring(3, phone.length());
            }else if(phone.length() >= 7) {
                _phone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, phone.length());
            }
        }
        return _phone;
    }

    private void runHttpDataTask() {
        // A list task already in flight is not restarted; only the progress dialog is closed.
        if(mPhoneListTask == null) {
            LoadingDialog.showProgressDialog(this, handler);
            mPhoneListTask = new GainTopUpPhoneListTask(this, handler);
            mPhoneListTask.execute();
        } else {
            LoadingDialog.dismissProgressDialog();
        }
    }

    public void onRecharge(View view) {
        // An empty amount only happens after the checked item's label was a single character.
        if(TextUtils.isEmpty(mSelectAmount)) {
            showToast("请选择充值金额！");
        } else if (mPhoneTask == null) {
            String accountText = mPhoneEdit.getText().toString().trim();
            // The spaces inserted for display are removed before validation and before the number
            // is sent as the second task parameter.
            accountText = accountText.replaceAll("\\s*", "");
            if (ZteUtil.isPhoneValid(accountText)) {
                LoadingDialog.showProgressDialog(this, handler);
                mPhoneTask = new TopUpPhoneTask(this, handler);
                String[] params = {mSelectAmount, accountText};
                mPhoneTask.execute(params);
            } else {
                showToast("请输入正确电话号码！");
            }
        } else {
            LoadingDialog.dismissProgressDialog();
        }
    }

    @Override
    protected void initTopView() {
        LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back);
        TextView tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        tv_top_title.setText("话费充值");
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    @Override
    public void onItemChecked(MultiLineRadioGroup group, int id, boolean isCheck) {
        // Only the first checked value is used, with its last character dropped, e.g. "30X" gives
        // "30".
        List<String> c = group.getCheckedValues();
        if(c!=null && c.size() > 0) {
            String s = c.get(0);
            mSelectAmount = s.substring(0,s.length()-1);
        }

        if(c==null || c.size() == 0) return;
        String s = c.get(0);
        String amount = s.substring(0,s.length()-1);
        // A decimal value such as "30.0" is shown as "30.00"; a whole value such as "30" gets
        // ".00" appended.
        if (amount.contains(".0")) {
            mRechargeTxt.setText("应付：¥ "+amount.replace(".0",".00"));
        }else{
            mRechargeTxt.setText("应付：¥ "+amount+".00");
        }
    }

    /**
     * Receives both task replies; msg.what picks the parser, and msg.obj holds the raw JSON text
     * for 2275 and 2277.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            String obj;
            try {
                switch (msg.what) {
                    case 2275: // amount list response
                        obj = msg.obj.toString();
                        onJsonProcessing(obj);
                        break;
                    case 2277: // top-up response
                        obj = msg.obj.toString();
                        onJsonTopUpPhone(obj);
                        break;
                    // Code 155 ends the request without parsing; code 0 reports a network timeout.
                    case 155:
                        LoadingDialog.dismissProgressDialog();
                        stopAllTask();
                        break;
                    case 0:
                        showToast(getString(R.string.common_network_timeout));
                        break;
                    default:
                        break;
                }
            }catch (Exception e) {
                showToast(getString(R.string.common_network_timeout) + e.getMessage());
            } finally {
                // Runs for every message, even unknown codes, so the dialog always closes and both
                // task fields are reset for the next request.
                LoadingDialog.dismissProgressDialog();
                stopAllTask();
            }
        }

        private void onJsonProcessing(String str) {
            Log.e("GainTopUpPhoneListTask","str：   "+str);
            // An empty reply leaves the group empty and checks nothing.
            if(!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonobj = new JSONObject(str);
                    String resultCode = jsonobj.getString("ResultCode");
                    if(TextUtils.equals(resultCode, "1000")) {
                        JSONArray data = jsonobj.getJSONArray("Data");
                        int size = data.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject itemJson = data.getJSONObject(i);
                            String Recharge_Pervalue = itemJson.getString("Recharge_Pervalue");
                            amounts.add(Recharge_Pervalue);
                        }
                        mCallingGroup.addAll(amounts);
                    }
                    // Item index 3 is checked whatever ResultCode says, and also after a failed
                    // reply, but not when a JSONException occurs before this line.
                    mCallingGroup.setItemChecked(3);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Cancels any top-up task as well, so a list reply arriving during a top-up
                    // clears that request too.
                    if(mPhoneTask != null) {
                        mPhoneTask.cancel(true);
                        mPhoneTask = null;
                    }
                }
            }
        }

        private void onJsonTopUpPhone(String str) {
            Log.e("TopUpPhoneTask","str：   "+str);
            if(!TextUtils.isEmpty(str)) {
                try {
                    JSONObject jsonobj = new JSONObject(str);
                    String resultCode = jsonobj.getString("ResultCode");
                    // On success the full Data object and an eight-key copy of it are both passed
                    // on, together with the amount chosen here.
                    if(TextUtils.equals(resultCode, "1000")) {
                        JSONObject data = jsonobj.getJSONObject("Data");

                        // Every field uses getString, so one missing key throws JSONException. In
                        // that case ActPayConfirm is not started and the failure is shown.
                        JSONObject orderdata = new JSONObject();
                        orderdata.put("recharge_type", data.getString("recharge_type"));
                        orderdata.put("recharge_pervalue", data.getString("recharge_pervalue"));
                        orderdata.put("recharge_goodscode", data.getString("recharge_goodscode"));
                        orderdata.put("recharge_phone", data.getString("recharge_phone"));
                        orderdata.put("recharge_amount", data.getString("recharge_amount"));
                        orderdata.put("isenough", data.getString("isenough"));
                        orderdata.put("payment", data.getString("payment"));
                        orderdata.put("deductible", data.getString("deductible"));

                        Intent intent = new Intent(ActRecharge.this, ActPayConfirm.class);
                        intent.putExtra("json",data.toString());
                        intent.putExtra("mSelectAmount", mSelectAmount);
                        intent.putExtra("orderdata", orderdata.toString());
                        startActivity(intent);
                    } else {
                        // A missing "Message" key throws JSONException and falls through to the
                        // generic data-fail toast below.
                        String resultDesc = jsonobj.getString("Message");
                        showToast(resultDesc + " " + resultCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.common_network_data_fail));
                }
            }
        }

        // Cancels with interruption and nulls both references, which reopens runHttpDataTask and
        // onRecharge for new requests.
        private void stopAllTask() {
            if (mPhoneListTask != null) {
                mPhoneListTask.cancel(true);
                mPhoneListTask = null;
            }
            if(mPhoneTask != null) {
                mPhoneTask.cancel(true);
                mPhoneTask = null;
            }
        }
    };

    public void onShowAccount(View view) {
        // Request code 0 is what onActivityResult checks to handle the picked contact.
        Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no Intent and is ignored before the result code is checked.
        if(data==null)
            return;
        switch (requestCode) {
            case 0:
                if(resultCode == Activity.RESULT_OK){
                    ContentResolver contentResolver = getContentResolver();
                    Uri contactData = data.getData();
                    // Reads the picked contact's _ID, then queries the phone table for every
                    // number with that CONTACT_ID; the phone cursor is closed after the loop.
                    Cursor cursor = managedQuery(contactData, null, null, null, null);
                    cursor.moveToFirst();
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // 得到联系人的所有电话号码
                    Cursor phone = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
                    List<String> phones = new ArrayList<String>();
                    while(phone.moveToNext()) {
                        String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phones.add(usernumber);
                    }
                    phone.close();

                    // Each number is listed as it is stored; cleaning and validation happen only
                    // when the user taps one.
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,phones);
                    AlertDialog dialog = new AlertDialog.Builder(ActRecharge.this)
                            .setAdapter(adapter,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int pos)
                                {
                                    String item = adapter.getItem(pos);
                                    // format returns null or exactly 11 characters, so the
                                    // formatted text is at most 13 characters and within the
                                    // length check below.
                                    String str = format(item);
                                    if(TextUtils.isEmpty(str)){
                                        showToast("您选择的非有效电话号码！");
                                    }else{
                                        String formattedPhone = phoneFormat(str);
                                        mPhoneEdit.setText(formattedPhone);
                                        int leng = formattedPhone.length();
                                        if(leng<=15)
                                            mPhoneEdit.setSelection(leng);
                                        else
                                            ActRecharge.this.showToast("您选择的非有效电话号码！");
                                    }
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    private String format(String phone){

        // Removes the listed ASCII and full-width punctuation, spaces and hyphens, e.g. "+86
        // 138-0013-8000" becomes "8613800138000".
        String _phone = phone.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
        // The last 11 characters are kept, which drops a leading country code, e.g.
        // "8613800138000" gives "13800138000". Shorter input, or a result ZteUtil.isPhoneValid
        // rejects, returns null, which the caller's isEmpty check treats as invalid.
        if(_phone.length() >= 11){
            _phone = _phone.substring(_phone.length()-11, _phone.length());
            if(!ZteUtil.isPhoneValid(_phone)){
                _phone = null;
            }
        }else{
            _phone = null;
        }
        return _phone;
    }

}
