/*
 * Loads the device's image list from MediaStore into an in-memory cache, keeps the user's
 * selection across reloads, and tells registered listeners when the data changes. A reload queries
 * the content provider and matches the old selection against the new rows by path. It then
 * replaces the cache contents in one locked step. PhotoCache holds every photo, the same photos
 * grouped by bucket, and the selected list, all guarded by one lock object; most of its readers
 * return new lists that leave out files under 1024 bytes. MediaObserver watches the image store
 * and, once changes stop arriving, starts a reload that reports to the listeners.
 */
package com.galreria.photo.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.galreria.util.ThreadHelper;
import com.galreria.core.storage.FileUtils;
import com.ixvonia.roll.icon.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

class PhotoLoader {

    private static final String TAG = "PhotoLoader";

    // 查询的列，下标与读取顺序一致
    private final static String[] PROJECTION = new String[]{
            MediaStore.Images.Media.DATA,     // 0.路径
            MediaStore.Images.Media.BUCKET_ID, // 1.目录ID
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // 2.目录名
            MediaStore.Images.Media.SIZE, // 3.文件字节大小，用于过滤
    };

    private MediaObserver observer;

    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Held weakly, so registering here does not keep a listener alive; entries whose listener has
     * been collected stay in the list and are skipped when notifying.
     */
    public ArrayList<WeakReference<ChangeListener>> listeners = new ArrayList<>();

    /**
     * Listeners are compared by identity, so adding the same object twice keeps a single entry.
     */
    public void addListener(ChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                for (WeakReference<ChangeListener> reference : listeners) {
                    if(reference.get() == listener)
                        return;
                }
                listeners.add(new WeakReference<>(listener));
            }
        }
    }

    public void removeListener(ChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                for (WeakReference<ChangeListener> reference : listeners) {
                    ChangeListener item = reference.get();
                    if(item == listener) {
                        // Returning right after the removal ends the loop before the iterator can
                        // touch the changed list.
                        listeners.remove(reference);
                        return;
                    }
                }
            }
        }
    }

    class NotifyTask implements Runnable {
        @Override
        public void run() {
            // Listener callbacks run while the list lock is held, over a copy of the list, so a
            // listener may unregister from its own callback.
            synchronized (listeners) {
                for (WeakReference<ChangeListener> reference : new ArrayList<>(listeners)) {
                    ChangeListener item = reference.get();
                    // A null referent means the listener was collected, and it is passed over.
                    if (item != null) {
                        item.onChanged();
                    }
                }
            }
        }
    }

    /**
     * Runs the listeners on the calling thread when ThreadHelper reports the main thread,
     * otherwise hands the task to ThreadHelper.postTask.
     */
    public void notifyListeners(Context applicationContext) {
        NotifyTask notifyTask = new NotifyTask();
        if (ThreadHelper.isMainThread())
            notifyTask.run();
        else
            ThreadHelper.postTask(2, notifyTask);
    }

    public PhotoCache cache = new PhotoCache();

    private boolean loaded = false; // 初始加载标识

    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Only the first call starts a query; loaded is set as soon as the reload is posted, so later
     * calls run the callback at once on the caller's thread against whatever the cache holds.
     */
    public void loadPhotos(final Context context, LoadCallback callback) {
        if (!loaded) {
            reloadAllPhotos(context, callback);
            loaded = true;
        } else {
            if (callback != null)
                callback.onLoaded();
        }
    }

    /**
     * The query runs in the first runnable without holding the cache lock. The second runnable,
     * handed to ThreadHelper as the callback, reports to the given callback or, when it is null as
     * for observer reloads, to every listener.
     */
    public void reloadAllPhotos(Context context, final LoadCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        ThreadHelper.postTaskWithCallback(1, new Runnable() {
            @Override
            public void run() {
                ArrayList<PhotoItem> allPhotos = queryPhotos(applicationContext);

                // Under the cache's lock, so no selection change or read comes in between.
                synchronized (cache.lock) {
                    // 用新的数据重新匹配当前已选择的列表
                    ArrayList<PhotoItem> matchedList = matchPhotos(allPhotos, cache.getSelectedList(), new ArrayList<PhotoItem>());

                    // 更新缓存
                    cache.clear();
                    // The selection is matched before clear(), which also empties selectedPhotos,
                    // or the old selection would be lost; the cache methods called here re-enter
                    // the lock this thread already holds.
                    cache.addPhotos(allPhotos);
                    // The new selection consists of the freshly queried PhotoItem objects, already
                    // flagged selected by matchPhotos, so getSelectedList keeps returning them.
                    cache.setSelected(matchedList);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    notifyListeners(applicationContext);
                else
                    callback.onLoaded();
            }
        });
    }

    /**
     * Returns rows newest first by DATE_TAKEN and skips rows whose file is gone; the column
     * indexes 0 to 3 follow PROJECTION. A null cursor gives an empty list, and an exception while
     * reading is printed and the rows read so far are returned.
     */
    public ArrayList<PhotoItem> queryPhotos(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ArrayList<PhotoItem> list = new ArrayList<>();
        // 按拍摄时间倒序; the cursor is closed however the reading ends
        try (Cursor cursor = resolver.query(uri, PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            if (cursor == null)
                return list;
            while (cursor.moveToNext()) {
                PhotoItem item = new PhotoItem();
                // 容错，数据库中可能还存在已被删除文件的记录
                item.path = cursor.getString(0);
                if (FileUtils.fileExists(item.path)) {
                    item.bucketId = cursor.getInt(1);
                    item.bucketName = cursor.getString(2);
                    item.size = cursor.getLong(3);
                    list.add(item);
                } else {
                    Log.w(TAG, "photo file donot exist, skip it!!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // 根据新的数据，在源列表中找出已选的项，更新其selected标志并存入matchedList返回，遍历过的已选项都放到checkedList中
    public ArrayList<PhotoItem> matchPhotos(ArrayList<PhotoItem> sourceList, ArrayList<PhotoItem> selectedList, ArrayList<PhotoItem> checkedList) {
        // With source [a, b, c] and selected [b2, x], where b2 has b's path, the result is [b]
        // with b.selected set, and checkedList receives both b2 and x, because unmatched entries
        // are added too.
        ArrayList<PhotoItem> matchedList = new ArrayList<>();
        if (selectedList.isEmpty())
            return matchedList;
        // ArrayList.clone copies only the list, so flags set on its items change the same
        // PhotoItem objects held in sourceList.
        @SuppressWarnings("unchecked") ArrayList<PhotoItem> tempAllList = (ArrayList<PhotoItem>) sourceList.clone(); // 复制数据，用于遍历
        for (PhotoItem item : selectedList) {
            // 遍历全部数据列表
            for (PhotoItem music : tempAllList) {
                // 找到路径相同的照片
                if (item.path.equals(music.path)) {
                    music.selected = true;
                    matchedList.add(music);
                    // Removing the match means two selected entries with the same path pair with
                    // two different source items, never the same one; the break leaves the loop
                    // before the iterator sees the change.
                    tempAllList.remove(music);
                    break;
                }
            }
            checkedList.add(item);
        }
        return matchedList;
    }

    public ArrayList<PhotoItem> getBuckets(Context context) {
        return cache.getBucketSummaries(context);
    }

    /**
     * Ids 0 and 1 are reserved here: 0 returns every photo, 1 the current selection, and any other
     * value the photos of that bucket.
     */
    public ArrayList<PhotoItem> getPhotos(Context context, int bucketId) {
        if (bucketId == 0)
            return cache.getAllPhotos(context);
        else if (bucketId == 1)
            return cache.getSelectedList();
        else
            return cache.getBucketPhotos(context, bucketId);

    }

    public ArrayList<PhotoItem> getSelectedPhotos(Context context) {
        return cache.getSelectedList();
    }

    /**
     * addSelected ignores an item already in the list, or one whose path is already there, but the
     * flag is set on the item either way.
     */
    public void selectPhoto(Context context, PhotoItem item, boolean notify) {
        item.selected = true;
        cache.addSelected(item);
        if (notify)
            notifyListeners(context.getApplicationContext());
    }

    /**
     * removeSelected first removes by equality, then falls back to the first entry with the same
     * path.
     */
    public void deselectPhoto(Context context, PhotoItem item, boolean notify) {
        item.selected = false;
        cache.removeSelected(item);
        if(notify)
            notifyListeners(context.getApplicationContext());
    }

    /**
     * Every reader and mutator locks on lock, and reloadAllPhotos takes the same lock from outside
     * so that clearing, adding and selecting happen as one step.
     */
    private class PhotoCache {
        private final Object lock;
        /**
         * Insertion order is kept, so buckets come in the order of their first photo in the query,
         * which is newest first; if the newest photo is in bucket 7, bucket 7 follows the
         * all-photos entry in the summaries.
         */
        private LinkedHashMap<Integer, ArrayList<PhotoItem>> bucketMap;
        private ArrayList<PhotoItem> allPhotos;
        private ArrayList<PhotoItem> selectedPhotos;

        private PhotoCache() {
            lock = new Object();
            bucketMap = new LinkedHashMap<>();
            allPhotos = new ArrayList<>();
            selectedPhotos = new ArrayList<>();
        }

        /**
         * Each photo goes into allPhotos and into its bucket's list, which is created the first
         * time that bucket id is seen.
         */
        public void addPhotos(ArrayList<PhotoItem> list) {
            if(list != null) {
                synchronized (lock) {
                    allPhotos.addAll(list);
                    for (PhotoItem item : list) {
                        ArrayList<PhotoItem> bucketList = bucketMap.get(item.bucketId);
                        if (bucketList == null) {
                            bucketList = new ArrayList<>();
                            bucketMap.put(item.bucketId, bucketList);
                        }
                        bucketList.add(item);
                    }
                }
            }
        }

        /**
         * Replaces the selection as a whole; a null list leaves it untouched.
         */
        public void setSelected(ArrayList<PhotoItem> list) {
            if(list != null) {
                synchronized (lock) {
                    selectedPhotos.clear();
                    selectedPhotos.addAll(list);
                }
            }
        }

        public void addSelected(PhotoItem item) {
            if(item != null && item.path != null) {
                synchronized (lock) {
                    if(!selectedPhotos.contains(item)) {
                        // 遍历检查路径，没有才加进去
                        for (PhotoItem photo : selectedPhotos) {
                            if (item.path.equals(photo.path))
                                return;
                        }
                        item.selected = true;
                        selectedPhotos.add(item);
                    }
                }
            }
        }

        public void removeSelected(PhotoItem item) {
            if(item != null && item.path != null) {
                synchronized (lock) {
                    // 直接移除失败时，按路径遍历移除
                    if(!selectedPhotos.remove(item)) {
                        for (PhotoItem photo : selectedPhotos) {
                            if (item.path.equals(photo.path)) {
                                item.selected = false;
                                selectedPhotos.remove(photo);
                                return;
                            }
                        }
                    }
                }
            }
        }


        public void clear() {
            synchronized (lock) {
                bucketMap.clear();
                allPhotos.clear();
                selectedPhotos.clear();
            }
        }

        /**
         * An unknown bucket id gives an empty list, as does a bucket holding only files under 1024
         * bytes.
         */
        public ArrayList<PhotoItem> getBucketPhotos(Context context, int bucketId) {
            synchronized (lock) {
                ArrayList<PhotoItem> list = new ArrayList<>();
                ArrayList<PhotoItem> temp = bucketMap.get(bucketId);
                if (temp != null && !temp.isEmpty()) {
                    for (PhotoItem item : temp) {
                        if (item.size >= 1024) {
                            list.add(item);
                        }
                    }
                }
                return list;
            }
        }

        /**
         * Applies the same 1024-byte filter, so a 900-byte file stays in allPhotos but is not
         * returned.
         */
        public ArrayList<PhotoItem> getAllPhotos(Context context) {
            synchronized (lock) {
                ArrayList<PhotoItem> list = new ArrayList<>();
                if (!allPhotos.isEmpty()) {
                    for (PhotoItem item : allPhotos) {
                        if (item.size >= 1024) {
                            list.add(item);
                        }
                    }
                }
                return list;
            }
        }

        /**
         * The first entry, id 0, stands for all photos: its count is the unfiltered size of
         * allPhotos and its cover is the first, newest photo. Each bucket then gets the count and
         * first of its photos of at least 1024 bytes; sizes 500, 2000 and 3000 give count 2 with
         * the 2000-byte photo as cover, and a bucket with none is left out.
         */
        public ArrayList<PhotoItem> getBucketSummaries(Context context) {
            synchronized (lock) {
                ArrayList<PhotoItem> list = new ArrayList<>();
                PhotoItem item = new PhotoItem();
                item.bucketId = 0;
                item.count = allPhotos.size();
                if(allPhotos.size() > 0)
                    item.path = allPhotos.get(0).path;
                item.bucketName = context.getResources().getString(R.string.photo_picker_all);
                list.add(item);

                for (ArrayList<PhotoItem> items : bucketMap.values()) {
                    if((items != null) && !items.isEmpty()) {
                        // 遍历过程查找数量和首张
                        int count = 0;
                        PhotoItem first = null;
                        for (PhotoItem photo : items) {
                            if(photo.size >= 1024) {
                                if (first == null) {
                                    first = photo;
                                }
                                count++;
                            }
                        }
                        // 封装
                        if(first != null) {
                            item = new PhotoItem();
                            item.path = first.path;
                            item.bucketName = first.bucketName;
                            item.count = count;
                            item.bucketId = first.bucketId;
                            list.add(item);
                        }
                    }
                }
                return list;
            }
        }

        /**
         * An entry must be flagged selected and be at least 1024 bytes; reloadAllPhotos matches
         * only against this filtered list.
         */
        public ArrayList<PhotoItem> getSelectedList() {
            synchronized (lock) {
                ArrayList<PhotoItem> list = new ArrayList<>();
                if (!selectedPhotos.isEmpty()) {
                    for (PhotoItem item : selectedPhotos) {
                        if (item.selected && item.size >= 1024) {
                            list.add(item);
                        }
                    }
                }
                return list;
            }
        }
    }

    private class MediaObserver extends ContentObserver {

        public Context context;
        private Handler handler;
        private Runnable reloadTask = new ReloadTask();
        /**
         * The handler's looper decides where onChange and ReloadTask run; registerObserver passes
         * the main looper.
         */
        public MediaObserver(Context context, Handler handler) {
            super(handler);
            this.context = context.getApplicationContext();
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            scheduleReload();
        }

        public void register() {
            final ContentResolver resolver = context.getContentResolver();
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,true, this);
        }

        public void unregister() {
            final ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(this);
        }

        /**
         * Removing any pending run before reposting restarts the 1000 ms wait on each change, so
         * changes at 0, 300 and 600 ms lead to a single reload at about 1600 ms.
         */
        private void scheduleReload() {
            handler.removeCallbacks(reloadTask); // 防抖，只处理最后一次。
            handler.postDelayed(reloadTask, 1000); // 1秒后重新加载
        }

        class ReloadTask implements Runnable {
            @Override
            public void run() {
                Log.i(TAG, "tryReloadAllPhotos");
                // A null callback makes reloadAllPhotos notify the listeners when it completes.
                reloadAllPhotos(context, null);
            }
        }
    }

    /**
     * Creates and registers an observer only while none exists, so repeated calls register once;
     * unregisterObserver drops it, and the next call makes a new one.
     */
    public void registerObserver(Context context) {
        if(observer == null) {
            if(observer == null)
                observer = new MediaObserver(context, new Handler(Looper.getMainLooper()));
            observer.register();
        }

    }

    public void unregisterObserver(Context context) {
        if(observer != null)
            observer.unregister();
        observer = null;
    }
}
