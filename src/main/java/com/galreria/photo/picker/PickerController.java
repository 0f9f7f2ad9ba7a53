/*
 * Turns picker messages into pages on the page stack: showing the photo picker, showing a preview,
 * and closing the picker. Opening the picker needs storage permission, so the config waits in
 * pendingConfig until the permission result arrives through EventBus, and then the request is
 * retried. Activity results with the pick-image code go to the picker page when it is on top.
 */
package com.galreria.photo.picker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Message;

import com.galreria.framework.BaseController;
import com.galreria.framework.BasePage;
import com.galreria.framework.PageEvent;
import com.galreria.framework.Event;
import com.galreria.framework.EventBus;
import com.galreria.framework.PermissionResult;
import com.galreria.framework.adapter.RequestCodes;
import com.galreria.framework.adapter.MessageIds;
import com.galreria.framework.adapter.ViewTypesB;
import com.galreria.framework.adapter.ViewTypesC;
import com.galreria.util.AppUtil;
import com.galreria.util.ToastUtils;
import com.ixvonia.roll.icon.R;

public class PickerController extends BaseController {

    private PickerConfig pendingConfig;

    public PickerController() {
        // 照片选择事件
        registerMessage(ViewTypesB.SHOW_PHOTO_PICKER);
        // 照片预览事件
        registerMessage(MessageIds.SHOW_PHOTO_PREVIEW);
        registerMessage(MessageIds.PHOTO_PICKER_ACTION);
        // 结束picker选择
        registerMessage(MessageIds.FINISH_PHOTO_PICKER);
        // 权限结果和页面结果
        EventBus.getInstance().subscribe(this, ViewTypesC.PERMISSION_RESULT);
        EventBus.getInstance().subscribe(this, ViewTypesC.ACTIVITY_RESULT);
    }

    /**
     * For preview and finish messages, a non-zero arg1 passes slide as false to the page stack; a
     * picker or preview message whose obj is not the expected type does nothing.
     */
    @Override
    public void handleMessage(Message message) {
        // 不同类型处理
        if(message.what == ViewTypesB.SHOW_PHOTO_PICKER) {
            if(message.obj instanceof PickerConfig) {
                PickerConfig config = (PickerConfig) message.obj;
                showPicker(config);
            }
        } else if(message.what == MessageIds.SHOW_PHOTO_PREVIEW) {
            if(message.obj instanceof PreviewData) {
                boolean slide = true;
                if(message.arg1 != 0)
                    slide =false;
                showPreview((PreviewData) message.obj, slide);
            }
        } else if(message.what == MessageIds.FINISH_PHOTO_PICKER) {
            boolean slide = true;
            if(message.arg1 != 0)
                slide =false;
            refreshPicker(slide);
        }
    }

    /**
     * pendingConfig is saved before the request so onPermissionResult can resume with it. When
     * permission is already granted it is cleared and the picker is pushed, unless config is null
     * or a picker page is already on top.
     */
    private void showPicker(PickerConfig config) {
        // 先保存配置，等待读写权限授予后继续
        pendingConfig = config;
        boolean granted = AppUtil.requestPermissions(activity, RequestCodes.STORAGE_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(granted) {
            pendingConfig = null;
            if (config != null && !(getCurrentPage() instanceof PhotoPickerDialog)) {
                BasePage page = new PhotoPickerDialog(activity, this, config);
                pageStack.push(page);
            }
        }
    }

    private void showPreview(PreviewData previewData, boolean slide) {
        // Pushed only when there are paths and no preview page is on top, so repeated messages
        // open a single preview.
        if(previewData.getPaths() != null && !(getCurrentPage() instanceof PreviewPage)) {
            PreviewPage page = new PreviewPage(activity, this);
            page.setData(previewData);
            pageStack.push(page, slide);
        }
    }

    private void refreshPicker(boolean slide) {
        // 当前为picker页面时关闭它
        if(getCurrentPage() instanceof PhotoPickerDialog) {
            pageStack.pop(slide);
        }
    }

    /**
     * Only the first grant result decides; a missing or empty result array, or a denial, shows the
     * storage permission toast and leaves pendingConfig set.
     */
    private void onPermissionResult(PermissionResult result) {
        if(result != null) {
            if (result.requestCode == RequestCodes.STORAGE_PERMISSION) {
                if (result.grantResults == null || result.grantResults.length == 0) {
                    ToastUtils.showToastRes(R.string.permission_external_storage);
                } else {
                    if (result.grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showPicker(pendingConfig); // 权限授予后继续打开picker
                    } else {
                        ToastUtils.showToastRes(R.string.permission_external_storage);
                    }
                }
            }
        }
    }

    // 将结果转交给picker页面
    private void forwardResult(PageEvent pageEvent) {
        // Results with other request codes, or that arrive while another page is on top, are
        // dropped.
        if(pageEvent.pageType == RequestCodes.PICK_IMAGE) {
            BasePage page = getCurrentPage();
            if(page instanceof PhotoPickerDialog)
                ((PhotoPickerDialog)page).handleActivityResult(pageEvent);
        }

    }

    @Override
    public void onEvent(Event event) {
        // event.data is cast without a type check, so each of these event types must carry a
        // PermissionResult or a PageEvent.
        super.onEvent(event);
        // 权限回调处理
        if(event.type == ViewTypesC.PERMISSION_RESULT) {
            onPermissionResult((PermissionResult)event.data);
        } else if(event.type == ViewTypesC.ACTIVITY_RESULT) {
            forwardResult((PageEvent)event.data);
        }

    }
}
