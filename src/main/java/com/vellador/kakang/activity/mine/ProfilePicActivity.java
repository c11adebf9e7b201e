/*
 * Lets the user pick a new avatar and upload it. initView shows the current avatar from the avatar
 * extra. Tapping it opens a one-image gallery picker with compression, and onActivityResult stores
 * the compressed file path in imgPath and previews it. Submit reads that file, sends it
 * Base64-encoded as a JPEG data URI to uploadImg, then passes the returned src to updateAvatar and
 * closes 1.5 seconds after success. imgPath is the only state linking the picker result to the
 * upload.
 */
package com.vellador.kakang.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.vellador.kakang.R;
import com.vellador.kakang.Util.Base64Encoder;
import com.vellador.kakang.Util.GlideApp;
import com.vellador.kakang.activity.BaseActivity;
import com.vellador.kakang.base.LCallBack;
import com.vellador.kakang.base.MyAppConst;
import com.vellador.kakang.base.MyApplication;
import com.vellador.kakang.bean.RequestBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class ProfilePicActivity extends BaseActivity implements View.OnClickListener {

    private QMUIRadiusImageView profileImg;
    /**
     * Empty until the picker returns a file, and submit refuses to upload while it is still empty.
     */
    private String imgPath = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_profile_pic;
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.nav_back_img).setOnClickListener(this);
        findViewById(R.id.nav_back_text).setOnClickListener(this);
        profileImg = findViewById(R.id.profile);
        profileImg.setOnClickListener(this);
        findViewById(R.id.submit_text).setOnClickListener(this);
        // The avatar extra goes through MyAppConst.getUrlString before loading, and user_avatar is
        // shown until the load completes.
        String path = MyAppConst.getUrlString(getIntent().getStringExtra("avatar"));
        GlideApp.with(this).load(path).placeholder(R.mipmap.user_avatar).into(profileImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nav_back_img:
            case R.id.nav_back_text:
                finish();
                break;
            case R.id.profile:
                // maxSelectNum(1) limits the pick to one image, and compress(true) makes the
                // picker produce the compressed copy whose path onActivityResult reads; 188 is the
                // request code checked there.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .compress(true)
                        .forResult(188);
                break;
            case R.id.submit_text:
                submit();
                break;
        }
    }

    private void submit(){
        if (imgPath.equals("")){
            showTipDialog("没有选择图片");
            return;
        }
        byte[] data = null;
        try {
            InputStream is = new FileInputStream(imgPath);
            // For a FileInputStream, available() gives the remaining file length, so the buffer is
            // sized to the whole file. If opening or reading fails, nothing is uploaded.
            data = new byte[is.available()];
            is.read(data);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            showTipDialog("图片读取失败");
            return;
        }
        String encodedImgData = Base64Encoder.encode(data);
        Log.e("Base64Encoder", encodedImgData);
        // The loading dialog stays up across both requests: uploadImg's error dismisses it, and so
        // do save's success and error.
        loadDialog.show();
        ArrayMap<String, String> map = new ArrayMap<>();
        // The encoded bytes are sent as a data URI with an image/jpeg header.
        map.put("txtFiledata", "data:image/jpeg;base64," + encodedImgData);
        MyApplication.httpServer.uploadImg(new RequestBean(map)).enqueue(new LCallBack<JSONObject>(JSONObject.class) {
            @Override
            protected void onSuccess(JSONObject object) {
                Log.e("uploadImg", object.toString());
                // The src field of the upload response goes on unchanged to save; if the field is
                // absent, optString yields an empty string.
                save(object.optString("src"));
            }

            @Override
            protected void onError(String msg) {
                loadDialog.dismiss();
                showToast(msg);
            }
        });
    }

    private void save(String path){
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("txtAvatar", path);
        MyApplication.httpServer.updateAvatar(new RequestBean(map)).enqueue(new LCallBack<String>(String.class) {
            @Override
            protected void onSuccess(String str) {
                Log.e("updateAvatar", str);
                loadDialog.dismiss();
                showTipDialog("头像修改成功！");
                // A new Handler on the main thread keeps the success dialog up for 1500 ms before
                // finish closes the screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            }
            @Override
            protected void onError(String msg) {
                loadDialog.dismiss();
                showToast(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 188 is handled; a cancelled pick leaves imgPath and
        // the preview unchanged.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (int i = 0; i < selectList.size(); i++) {
                Log.e("onActivityResult", selectList.get(i).getCompressPath());
            }

            if (selectList.size() > 0){
                // Only the first entry's compressed path is used, so the previewed file is the one
                // submit uploads.
                imgPath = selectList.get(0).getCompressPath();
                Bitmap bitmap= BitmapFactory.decodeFile(imgPath);
                profileImg.setImageBitmap(bitmap);
            }
        }
    }
}
