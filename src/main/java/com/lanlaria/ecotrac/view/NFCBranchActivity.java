/*
 * Lists branches loaded from a bundled JSON asset, grouped under the upper-case first letter of
 * each branch name's pinyin, with a side letter bar that jumps between groups and a search box
 * that filters by name or pinyin. Tapping a branch checks that NFC is usable, shows a scan dialog
 * and starts a tag read on one of two paths, chosen by the model's isAlvaLin flag. Results come
 * back as EventBus events on the main thread. Each handler dismisses the dialog and then either
 * shows a toast or opens NFCResultActivity with a bundle. sourceDataList holds every group and
 * shownList holds what the adapter currently shows, so side-bar positions follow the filter.
 */
package com.lanlaria.ecotrac.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calronix.zeus.base.ZBaseActivity;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlaria.ecotrac.R;
import com.lanlaria.ecotrac.adapter.NFCBranchListAdapter;
import com.lanlaria.ecotrac.databinding.ActivityNfcBranchBinding;
import com.lanlaria.ecotrac.entity.LocalNfcResult;
import com.lanlaria.ecotrac.entity.SortModel;
import com.lanlaria.ecotrac.net.bean.EventSub;
import com.lanlaria.ecotrac.utils.ComposeNfcUtil;
import com.lanlaria.ecotrac.utils.LoginUtils;
import com.lanlaria.ecotrac.utils.MiuiUtils;
import com.lanlaria.ecotrac.utils.NfcUtil;
import com.lanlaria.ecotrac.utils.PinyinComparator;
import com.lanlaria.ecotrac.utils.PinyinUtils;
import com.lanlaria.ecotrac.utils.SpUtils;
import com.lanlaria.ecotrac.utils.ThrottleTask;
import com.lanlaria.ecotrac.utils.ToastUtils;
import com.lanlaria.ecotrac.utils.ZLog;
import com.lanlaria.ecotrac.widget.SideBar;
import com.alvalin.prosdk.network.bean.VerifyResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NFCBranchActivity extends ZBaseActivity<ActivityNfcBranchBinding> implements NFCBranchListAdapter.OnItemClickListener {
    private NFCBranchListAdapter adapter;
    /**
     * All letter groups built by filledData, in sorted letter order, each group keeping the input
     * order of its items.
     */
    private List<List<SortModel>> sourceDataList;
    /**
     * Whatever list the adapter was last given, either sourceDataList itself or a filtered copy;
     * getPositionForSection searches it so the index it returns matches the on-screen rows.
     */
    private List<List<SortModel>> shownList = new ArrayList<>();
    private PinyinComparator pinyinComparator;
    private LinearLayoutManager manager;
    /**
     * The scan dialog from the latest item click; each click replaces it, and the result handlers
     * and onDestroy dismiss the one held here.
     */
    private NFCScanDialogFragment nfcDialog = null;

    @Override
    public void initView() {
        // The return value is ignored here: an unusable NFC state only produces a toast or
        // settings dialog, and a usable state runs ComposeNfcUtil.init before any item can be
        // tapped.
        checkSupport();
        binding.toolbar.setNavigationOnClickListener(view -> {
            finish();
        });

        pinyinComparator = new PinyinComparator();

        binding.sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // For example, touching "B" passes 66, which matches the group whose letters are
                // "B"; a letter with no group gives -1 and the list stays where it is.
                int position = getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Offset 0 puts the group's first row at the top of the list instead of just
                    // bringing it into view.
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        // sourceDataList and adapter are created here and used by filledData, so initView has to
        // run before initData or filledData would hit null fields.
        sourceDataList = new ArrayList<>();
        manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        binding.nfcBranch.setLayoutManager(manager);
        adapter = new NFCBranchListAdapter();
        adapter.setOnItemClickListener(this);
        binding.nfcBranch.setAdapter(adapter);
        binding.brachSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, so the list follows the typed text without pressing
                // search; clearing the box restores the full list.
                filterData(s.toString());
            }
        });
        binding.brachSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filters again with the current text, then drops focus and hides the keyboard so
                // the whole result list is visible.
                filterData(binding.brachSearch.getText().toString());
                binding.brachSearch.clearFocus();
                KeyboardUtils.hideSoftInput(NFCBranchActivity.this);
            }
        });
        binding.brachSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    binding.brachSearch.clearFocus();
                    KeyboardUtils.hideSoftInput(NFCBranchActivity.this);
                }
                // Returning false leaves the key event to default handling; no filtering happens
                // here because the text watcher has already applied the current text.
                return false;
            }
        });

    }

    public int getPositionForSection(int section) {
        // Positions are those of the groups the adapter shows, filtered or not.
        for (int i = 0; i < shownList.size(); i++) {
            // get(0) relies on filledData and filterData never adding an empty group.
            String firstLetter = shownList.get(i).get(0).letters;
            // Compares character codes, so the "#" group matches only when the side bar sends '#'.
            int firstLetterInt = firstLetter.toUpperCase().charAt(0);
            if (firstLetterInt == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void initData() {
        String json = LoginUtils.readAssetsFile(this, "templte.json");
        // A missing or empty asset leaves the list empty; filledData is never called.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<SortModel> demo = new Gson().fromJson(json, new TypeToken<List<SortModel>>() {
        }.getType());
        filledData(demo);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the disable call in onPause so tag intents reach this activity only while it
        // is in the foreground.
        ComposeNfcUtil.enableLocalNfcForegroundDispatch(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the local mode forwards the tag intent. In AlvaLin mode the result arrives as an
        // event in onAlvaLinEvent.
        if (NfcUtil.useLocalNfc) {
            //本地
            NfcUtil.processIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs before foreground dispatch is disabled, mirroring onResume in reverse.
        ComposeNfcUtil.onPause(this);
        ComposeNfcUtil.disableLocalNfcForegroundDispatch(this);
    }

    @Override
    public boolean needBus() {
        return true;
    }


    @Override
    public void onItemClick(View view, SortModel model) {
        // Checks again on every tap because NFC can be switched off while the screen is open; a
        // failing check shows its toast or dialog and nothing is read.
        if (!checkSupport()) {
            return;
        }
        if (model == null) {
            return;
        }

        // The dialog is shown before the read starts and stays up until a result event or
        // onDestroy dismisses it.
        nfcDialog = new NFCScanDialogFragment();
        nfcDialog.show(getSupportFragmentManager(), NFCScanDialogFragment.class.getSimpleName());

        // isAlvaLin decides whether the AlvaLin path or the local path reads the tag.
        if (model.isAlvaLin) {
            //alvalin nfc
            ComposeNfcUtil.byAlvaLin(this);
        } else {
            //本地nfc
            ComposeNfcUtil.byLocal(this);
        }
    }

    /**
     * eventbus 事件回调 ,方法必须为 public
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlvaLinEvent(final EventSub<VerifyResult> sub) {
        // Every EventSub reaches this method; only type 7 carries a VerifyResult.
        if (sub != null && EventSub.EVENT_TYPE_ALVALIN_VERIFY_RESULT != sub.type) {
            // A null sub passes this check on purpose, so the dialog below is still dismissed and
            // the network_unable toast is shown.
            return;
        }
        if (nfcDialog != null) {
            nfcDialog.dismissAllowingStateLoss();
        }

        if (sub == null || sub.data == null) {
            ToastUtils.showMessage(getResources().getString(R.string.network_unable));
            return;
        }
        final VerifyResult result = sub.data;
        // Codes with their own branch either show a fixed message or open the result screen; any
        // other code is treated like 3002 and needs a non-empty vid.
        switch (result.getCode()) {
            case 1001:
                ToastUtils.showMessage(getResources().getString(R.string.network_error));
                break;
            case 1002:
                ToastUtils.showMessage(getResources().getString(R.string.service_error));                
                break;
            case 2003:
            case 1005:
                // These two codes open the result screen with an empty "data" string instead of
                // the serialized result.
                Bundle bundle1 = new Bundle();
                bundle1.putString("data", "");
                navigation(this, NFCResultActivity.class, bundle1, false);
                break;
            case 3001:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable1));
                break;
            case 3005:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable3));                
                break;
            case 3006:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable4));                
                break;
            case 3007:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable5));
                break;
            case 3008:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable6));
                break;
            case 4001:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable7));
                break;
            case 4100:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable8));
                break;
            case 9012:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable9));
                break;
            case 100003:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable10));
                break;
            case 100004:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable11));
                break;
            case 100006:
                ToastUtils.showMessage(getResources().getString(R.string.network_unable12));
                break;
            case 3002:
                // For example, code 3002 with an empty vid shows the network_unable toast and does
                // not navigate.
                if (!TextUtils.isEmpty(result.getVid())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", new Gson().toJson(result));
                    navigation(this, NFCResultActivity.class, bundle, false);
                } else {
                    ToastUtils.showMessage(getResources().getString(R.string.network_unable));                    
                }
                break;
            case 1:
            case 2005:
                // Unlike 3002 and the default branch, these codes navigate without checking the
                // vid.
                Bundle bundle2 = new Bundle();
                bundle2.putString("data", new Gson().toJson(result));
                navigation(this, NFCResultActivity.class, bundle2, false);
                break;
            default:
                if (!TextUtils.isEmpty(result.getVid())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", new Gson().toJson(result));
                    navigation(this, NFCResultActivity.class, bundle, false);
                } else {
                    ToastUtils.showMessage(getResources().getString(R.string.network_unable));                    
                }
                break;

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final EventSub<LocalNfcResult> message) {
        if (message != null) {
            if (EventSub.EVENT_TYPE_LOCAL_NFC_RESULT == message.type) {
                if (nfcDialog != null) {
                    nfcDialog.dismissAllowingStateLoss();
                }

                // The error toast appears only when both checks fail: an empty id together with a
                // result that is not exactly three entries long. An empty id with three entries,
                // or any non-empty id, goes on to the lookup below.
                if (TextUtils.isEmpty(message.data.id)
                        && (message.data.result == null || message.data.result.size() != 3)) {
                    ToastUtils.showMessage(getResources().getString(R.string.nfc_scan_error));                                        
                } else {
                    // The work is wrapped in a ThrottleTask built with a 500 ms interval and run
                    // at once.
                    ThrottleTask.build(new Runnable() {
                        @Override
                        public void run() {

                            // Any navigation with type "1" and no "url" key comes from this early
                            // exit or from the mid mismatch below.
                            if (message.data.result == null || message.data.result.size() <= 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "1");
                                navigation(NFCBranchActivity.this, NFCResultActivity.class, bundle, false);
                                return;
                            }

                            String nfcId = message.data.id;
                            // Index 1 supplies the vid and the area id, and index 2, when present,
                            // supplies the company id, so both indexes must keep these meanings.
                            String vid = message.data.result.get(1);
                            // The tag's own id must equal the mid derived from the vid; otherwise
                            // the tag is treated as not matching and the result screen opens
                            // without a url.
                            String mid = NfcUtil.getMid(vid);

                            if (!TextUtils.equals(nfcId, mid)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("type", "1");
                                navigation(NFCBranchActivity.this, NFCResultActivity.class, bundle, false);
                                return;
                            }

                            String language = NfcUtil.isZh(NFCBranchActivity.this) ? "zh" : "en";// 语言
                            // With only two entries the company id is derived from an empty
                            // string; for example, a result of size 2 still builds a URL, using
                            // getCompanyId("").
                            String companyId = NfcUtil.getCompanyId(message.data.result.size() > 2 ? message.data.result.get(2) : "");// 公司ID
                            String areaId = NfcUtil.getAreaId(message.data.result.get(1));//区域标识

                            String token = SpUtils.getToken();
                            // The query carries the mid, the language chosen from the device
                            // locale, the stored login token, the company id and the area id, each
                            // appended without encoding.
                            String url = "https://verify.example/verify/?mid=" + mid + "&language=" + language + "&token=" + token + "&companyId=" + companyId + "&apiLocal=" + areaId;

                            // 日志中隐藏 token
                            ZLog.log("nfc结果 URL 拼接====" + url.replace("&token=" + token, "&token=***"), 4, "fkj");

                            Bundle bundle = new Bundle();
                            bundle.putString("type", "1");
                            bundle.putString("url", url);
                            // Type "1" together with "url" is the only bundle from this handler
                            // that carries a verification link.
                            navigation(NFCBranchActivity.this, NFCResultActivity.class, bundle, false);
                        }
                    }, 500L).run();
                }
            }
        }
    }

    private void filledData(List<SortModel> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Set<String> nameSet = new HashSet<>();
        for (int i = 0; i < data.size(); i++) {
            SortModel sortModel = data.get(i);
            // Takes the first character of the pinyin and upper-cases it, so getPinyin must return
            // a non-empty string or substring throws.
            String pinyin = PinyinUtils.getPinyin(sortModel.branchName).substring(0, 1).toUpperCase();// 提取首字母并转换为大写
            if (pinyin.matches("[A-Z]")) {
                sortModel.letters = pinyin.toUpperCase();
            } else {
                // Any initial outside A to Z, such as a digit, is put in the "#" group.
                sortModel.letters = "#";
            }
            // 将首字母添加到集合中进行去重
            nameSet.add(sortModel.letters);
        }
        // 将集合转换为列表并排序
        List<String> nameList = new ArrayList<>(nameSet);
        // Natural String order puts "#" before the letters because '#' sorts below 'A'; for
        // example, initials B, A and 9 give groups in the order #, A, B.
        Collections.sort(nameList);

        // 按首字母分组
        for (String name : nameList) {
            // Each letter makes a full pass over data, so the items in a group keep their order
            // from the JSON.
            List<SortModel> modelList = new ArrayList<>();
            for (SortModel model : data) {
                if (model.letters.equals(name)) {
                    modelList.add(model);
                }
            }
            // Groups are appended to sourceDataList, which is never cleared here, so a second call
            // would duplicate every group.
            sourceDataList.add(modelList);
        }
        // Both fields now point to the same list, so getPositionForSection searches the full
        // grouping until a filter is applied.
        shownList = sourceDataList;
        adapter.updateList(sourceDataList);

    }


    /**
     * 根据输入框中的值来过滤数据并更新列表
     */
    private void filterData(String filterStr) {
        List<List<SortModel>> filteredList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter hands the adapter sourceDataList itself, not a copy.
            filteredList = sourceDataList;
        } else {
            for (List<SortModel> subSourceList : sourceDataList) {
                List<SortModel> filteredGroup = new ArrayList<>();
                for (SortModel sortModel : subSourceList) {
                    String strPinyin = PinyinUtils.getPinyin(sortModel.branchName);
                    // The raw name check is case-sensitive, while the pinyin check lowers both
                    // sides; for example, "bei" matches any branch whose pinyin contains "Bei" or
                    // "bei".
                    if (sortModel.branchName.contains(filterStr) || strPinyin.toLowerCase().contains(filterStr.toLowerCase())) {
                        filteredGroup.add(sortModel);
                    }
                }
                // Groups with no hits are dropped, so filtered positions can differ from the
                // positions in sourceDataList.
                if (!filteredGroup.isEmpty()) {
                    filteredList.add(filteredGroup);
                }
            }
        }
        // shownList must be updated together with the adapter so side-bar jumps point to the rows
        // actually displayed.
        shownList = filteredList;
        adapter.updateList(filteredList);
    }

    @Override
    protected void onDestroy() {
        // Lets ComposeNfcUtil release what it holds for this activity before the base class tears
        // the activity down.
        ComposeNfcUtil.onDestroy(this);

        if (nfcDialog != null) {
            // dismissAllowingStateLoss is used because the activity state may already be saved by
            // this point, when a plain dismiss can throw.
            nfcDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }


    private boolean checkSupport() {
        int nfcStatus = ComposeNfcUtil.getNfcStatus(this);
        // NOT_SUPPORTED gives only a toast because no setting can change it; the two statuses
        // below get a dialog that leads to a settings screen.
        if (nfcStatus == ComposeNfcUtil.NfcStatus.NOT_SUPPORTED) {
            ToastUtils.showMessage(getString(R.string.nfc_nosupport));
            return false;
        } else if (nfcStatus == ComposeNfcUtil.NfcStatus.NOT_ENABLE_MI_PERMISSION) {
            showNfcNotEnabledDialog(nfcStatus);
            return false;
        } else if (nfcStatus == ComposeNfcUtil.NfcStatus.NOT_ENABLED) {
            showNfcNotEnabledDialog(nfcStatus);
            return false;
        } else {
            // Runs on every passing check, at view setup and at each item click, so init is called
            // more than once during the activity's life.
            ComposeNfcUtil.init(this);
            return true;
        }


    }

    /**
     * Shows a prompt asking the user to turn on NFC; nfcStatus decides which settings screen the
     * confirm button opens. Each call builds and shows a new dialog.
     */
    private void showNfcNotEnabledDialog(final int nfcStatus) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.prompt))
                .setMessage(getString(R.string.open_nfc))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // NOT_ENABLE_MI_PERMISSION opens the MIUI permission editor; every other
                        // status passed here opens the system NFC settings screen.
                        if (nfcStatus == ComposeNfcUtil.NfcStatus.NOT_ENABLE_MI_PERMISSION) {
                            // 打开权限设置界面
                            MiuiUtils.jumpToPermissionsEditorActivity(NFCBranchActivity.this);
                        } else {
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        }
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();

    }


}
