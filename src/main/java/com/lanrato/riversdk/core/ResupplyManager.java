/*
 * Keeps store purchases that still need server-side delivery and retries delivering them. Purchase
 * records are cached by store order id and order records by developer payload, and each cache is
 * mirrored in storage through ResupplyStorage and ResupplyDao. init must run first so the DAO
 * exists before any load or save. Each stored purchase becomes a ResupplyTask in a deque:
 * dispatchTask takes the head, reDeliver runs it with a PurchaseHandler chosen from the order's
 * platform, updates or deletes the records, and calls dispatchTask again until the deque is empty.
 * Most public entry points hand their work to TaskExecutor and call the private ...Sync methods,
 * which change cache and storage together.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.support.PurchaseHandlerFactory;
import com.lanrato.riversdk.core.purchase.support.PurchaseTransIdValidator;
import com.lanrato.riversdk.core.ResupplyInfo;
import com.lanrato.riversdk.core.ResupplyResult;
import com.lanrato.riversdk.core.ResupplyTask;
import com.lanrato.riversdk.core.ResupplyDeliverTask;
import com.lanrato.riversdk.core.ContactServiceCallback;
import com.lanrato.riversdk.core.ResupplyDialogListener;
import com.lanrato.riversdk.core.ResupplyCallback;
import com.lanrato.riversdk.core.ResupplyDao;
import com.lanrato.riversdk.core.resupply.storage.ResupplyStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Process-wide singleton obtained through getInstance. The caches and deques below are shared by
 * every caller and every TaskExecutor job, so they use concurrent collections.
 */
public class ResupplyManager {

    private static final String TAG = "ResupplyPlugin";

    /**
     * volatile so that a thread which sees a non-null reference in getInstance also sees the
     * writes made by the finished constructor.
     */
    private static volatile ResupplyManager INSTANCE = null;

    // 补单视为过期时间
    private static final long EXPIRE_MS = 15 * 24 * 3600 * 1000L;
    // 补单最大重试次数
    private static final int DELIVER_RETRY_LIMIT = 2;
    // 补单单数据条数
    private static final int ORDER_INFO_CACHE_LIMIT = 20;
    // 获取补单数据条数
    private static final int ORDER_INFO_LOAD_LIMIT = 15;
    // 单次清理缓存数量
    private static final int TRIM_BATCH_SIZE = 10;

    // 用于清理订单缓存时同步
    private final Object lock = new Object();

    // 缓存补单任务队列
    private final Deque<ResupplyTask> taskQueue = new LinkedBlockingDeque<>();

    // 缓存正在执行的补单任务
    private final Queue<ResupplyTask> runningTasks = new ConcurrentLinkedQueue<>();

    // 缓存补单订单详情
    private final Map<String, OrderInfo> orderInfoCache = new ConcurrentHashMap<>(32);

    // 缓存补单购买数据
    private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<>();

    /**
     * Assigned in init. Every ResupplyStorage call and every direct DAO call below goes through
     * it, so they depend on init having run.
     */
    private ResupplyDao resupplyDao;

    private ResupplyManager() {
    }

    public static ResupplyManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from building two instances.
        if (INSTANCE == null) {
            synchronized (ResupplyManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ResupplyManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The DAO is assigned before the job is queued, so the job and any later call find it. Step
     * order matters: purchases and orders must be in the caches before restorePendingDeliveries
     * matches them, and old-row cleanup runs last.
     */
    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        //创建资源ResupplyDao类实例
        resupplyDao = new ResupplyDao(context);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //加载订单号
                loadPurchaseDatas();

                //加载订单信息
                loadOrderInfos();

                // Builds tasks from the loaded caches but does not dispatch them. Delivery waits
                // for a later call that dispatches.
                restorePendingDeliveries();

                //清理旧数据
                cleanupOldRecords();
            }
        });
    }

    //加载StorePurchaseData
    private void loadPurchaseDatas() {
        // Fills purchaseDataCache from the rows queryStorePurchaseDatas returns, keyed by store
        // order id. A later row with the same id replaces an earlier one.
        if (resupplyDao == null)
            return;
        List<StorePurchaseData> list = resupplyDao.queryStorePurchaseDatas();
        if (list == null || list.size() == 0)
            return;
        for (StorePurchaseData data : list) {
            purchaseDataCache.put(data.getOrderId(), data);
        }
    }

    //加载OrderInfo
    private void loadOrderInfos() {
        if (resupplyDao == null)
            return;
        // Only ORDER_INFO_LOAD_LIMIT (15) order rows are preloaded, keyed by transId. Any other
        // order is read from storage on demand by getOrderInfoByTransId, which then caches it.
        List<OrderInfo> result = resupplyDao.queryOrderInfos(ORDER_INFO_LOAD_LIMIT);
        if (result == null || result.size() == 0)
            return;
        for (OrderInfo data : result) {
            orderInfoCache.put(data.getTransId(), data);
        }
    }

    //还原未完成的投递
    private void restorePendingDeliveries() {
        //首先已投递并且已完成就消耗过了，移除OrderInfo,StorePurchaseData表
        clearDeliveredPurchases();
        //若存在则将其放入补单队列
        if (purchaseDataCache.size() > 0) {
            // clearDeliveredPurchases runs first so finished purchases are dropped rather than
            // queued. Every remaining cached purchase is offered again on each call;
            // addDeliverTask skips a task the deque already contains.
            for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
                addDeliverTask(entry.getValue());
            }
        }
    }

    private void clearDeliveredPurchases() {
        if (purchaseDataCache.size() == 0)
            return;

        // Iterating a ConcurrentHashMap while removeOrderAndDataSync removes from it does not
        // throw, because its iterator is weakly consistent. A purchase is removed only when its
        // order has status 1 or higher and its consumeStatus is 1. getOrderInfoByTransId may read
        // storage here.
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData storePurchaseData = entry.getValue();
            String devPayload = storePurchaseData.getDeveloperPayload();
            OrderInfo orderInfo = getOrderInfoByTransId(devPayload);
            if (orderInfo != null && orderInfo.getOrderStatus() >= 1) {
                if (storePurchaseData.getConsumeStatus() == 1) {
                    removeOrderAndDataSync(devPayload, entry.getKey());
                }
            }
        }
    }

    /**
     * 添加补单任务并分发
     */
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null)
            return;

        Runnable addTaskRunnable = new Runnable() {
            @Override
            public void run() {
                // Skips purchases already cached by store order id. A purchase with a null order
                // id passes this check, but saveStorePurchaseDataSync then drops it, so the job
                // only re-queues existing purchases and dispatches.
                if (storePurchaseData.getOrderId() != null && purchaseDataCache.containsKey(storePurchaseData.getOrderId()))
                    return;

                saveStorePurchaseDataSync(storePurchaseData);

                // Queues every cached purchase, the new one included. dispatchTask then drains the
                // deque within this same job.
                restorePendingDeliveries();

                dispatchTask();
            }
        };

        TaskExecutor.getInstance().execute(addTaskRunnable);
    }

    /**
     * 批量添加补单任务并分发
     */
    public void addTaskBatch(List<StorePurchaseData> storePurchaseDataList) {
        addTaskBatch(storePurchaseDataList, true);
    }

    public void addTaskBatch(final List<StorePurchaseData> storePurchaseDataList, final boolean dispatch) {
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (dispatch ? 1 : 0));
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0)
            return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Walks the list from last to first. Items with a null or already cached order id
                // are skipped, so only new purchases are saved.
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData item = storePurchaseDataList.get(i);
                    if (item.getOrderId() == null || purchaseDataCache.containsKey(item.getOrderId()))
                        continue;
                    saveStorePurchaseDataSync(item);
                }
                // With dispatch false, the purchases are saved and queued, but no delivery starts
                // until a later dispatch.
                restorePendingDeliveries();
                if (dispatch)
                    dispatchTask();
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 进入服务器时分发补单任务 这里分发任务是异步的
     */
    public void handleEnterServer(final Activity activity) {
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);
        // With an empty deque no job is started. Otherwise dispatch runs through executeAsync
        // rather than execute. The Activity is only logged here.
        if (isTaskQueueEmpty())
            return;
        //异步分发任务
        dispatchTaskAsync();
    }

    /**
     * 显示补单弹窗
     */
    public void showResupplyDialog(final Activity activity, final StorePurchaseData storePurchaseData, final ContactServiceCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        // A null purchase is reported as a cancel right away, and no dialog is shown.
        if (storePurchaseData == null) {
            if (contactServiceAction != null)
                contactServiceAction.onResupplyCancel();
            return;
        }
        // On confirm, a user-driven resupply is queued. A dialog error reaches the caller as a
        // failure carrying the exception message. On cancel, nothing is reported to
        // contactServiceAction.
        ResupplyDialogs.showResupplyDialog(activity, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                addResupplyTask(activity, storePurchaseData, contactServiceAction);
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null)
                    contactServiceAction.onResupplyFailure(e.getMessage());
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 获取pending订单对应的orderInfo
     */
    public List<OrderInfo> getPendingOrderInfos() {
        List<OrderInfo> result = new ArrayList<>();
        List<StorePurchaseData> purchaseDataList = new ArrayList<>();

        // Reads only the in-memory caches, not storage, so a purchase whose payload has no cached
        // order is left out. Orders with status below 1, such as 0 or -1, count as pending.
        if (purchaseDataCache.size() == 0)
            return result;
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData storePurchaseData = entry.getValue();
            String devPayload = storePurchaseData.getDeveloperPayload();
            OrderInfo orderInfo = devPayload == null ? null : orderInfoCache.get(devPayload);
            if (orderInfo != null && orderInfo.getOrderStatus() < 1) {
                purchaseDataList.add(storePurchaseData);
                result.add(orderInfo);
            }
        }
        // The matching purchases are already cached, so addTaskBatch saves none of them. Its job
        // still re-queues all cached purchases and dispatches, so calling this getter also starts
        // delivery.
        if (purchaseDataList.size() > 0)
            addTaskBatch(purchaseDataList);

        return result;
    }

    //异步更新消耗状态
    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(storePurchaseData);
            }
        });
    }

    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0)
            return;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        });
    }

    public void removeOrderAndPurData(final String devPayload, final String gpOrderId) {
        LogHelper.d(TAG, "removeOrderAndPurData developerPayload=" + devPayload + " gpOrderId=" + gpOrderId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(devPayload, gpOrderId);
            }
        });
    }

    /**
     * 订单信息没有平台时默认为"1"；平台为空且透传参数校验通过时为"2"
     */
    public String resolvePlatform(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        // Example: a null orderInfo gives "1" without consulting the validator. An order with an
        // empty platform and a payload the validator accepts gives "2". An empty platform with a
        // rejected payload is returned unchanged and passed on to PurchaseHandlerFactory.
        // storePurchaseData must be non-null whenever the order's platform is empty.
        String result = orderInfo != null ? orderInfo.getPlatform() : "1";
        if (StringUtils.isEmpty(result) && isPurchaseTransValid(storePurchaseData.getDeveloperPayload()))
            result = "2";
        return result;
    }

    public PurchaseHandler getPurchaseHandler(String platform) {
        // reDeliver asks for a handler here on every attempt.
        return PurchaseHandlerFactory.create(platform);
    }

    /**
     * 保存订单信息
     */
    public void saveOrderInfo(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveOrderInfoSync(orderInfo);
            }
        });
    }

    /**
     * 保存购买数据
     */
    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(storePurchaseData);
            }
        });
    }

    public void removeOrderInfo(final String devPayload) {
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + devPayload);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(devPayload);
            }
        });
    }

    public void loadPendingOrderInfos() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The returned list is discarded; the only effect of this job is the queuing and
                // dispatch that getPendingOrderInfos triggers.
                getPendingOrderInfos();
            }
        });
    }

    public void updateOrderStatus(final String devPayload, final int orderStatus) {
        LogHelper.d(TAG, "updateOrderStatus transId=" + devPayload + " status=" + orderStatus);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(devPayload, orderStatus);
            }
        });
    }

    /**
     * 数据库中不存在则保存订单信息，否则补全商品信息并更新订单状态
     */
    public void updateOrderStatusOrInsert(final OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderStatusOrInsert orderInfo=" + orderInfo);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (orderInfo == null)
                    return;

                // Reads storage directly, bypassing orderInfoCache, to choose between insert and
                // update.
                OrderInfo storedOrder = ResupplyStorage.getOrderInfo(resupplyDao, orderInfo.getTransId());
                if (storedOrder == null) {
                    saveOrderInfoSync(orderInfo);
                } else {
                    // Product details are filled only when the stored order lacks valid ones and
                    // the incoming order has them, so this method never overwrites existing
                    // details. The status update runs in both cases.
                    if (!hasValidProduct(storedOrder) && hasValidProduct(orderInfo))
                        ResupplyStorage.updateProductDetails(resupplyDao, orderInfo.getTransId(),
                                orderInfo.getProductId(),
                                orderInfo.getProductDetails().getPriceMicros(),
                                orderInfo.getProductDetails().getCurrencyCode());
                    updateOrderStatusSync(orderInfo.getTransId(), orderInfo.getOrderStatus());
                }
            }
        });
    }

    public void updateProductDetailsAsync(final String devPayload, final String productId, final String money, final String currency) {
        LogHelper.d(TAG, "updateProductDetailsAsync transId=" + devPayload + " productId=" + productId + " localMoney=" + money + " localCurrency=" + currency);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyStorage.updateProductDetails(resupplyDao, devPayload, productId, money, currency);
            }
        });
    }

    public void updateSDKOrderIdAsync(final String devPayload, final String sdkOrderId) {
        LogHelper.d(TAG, "updateSDKOrderIdAsync transId=" + devPayload + " orderId=" + sdkOrderId);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResupplyStorage.updateSdkOrderId(resupplyDao, devPayload, sdkOrderId);
            }
        });
    }

    /**
     * 绑定补单订单和购买订单号
     */
    public boolean canSetDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        // Returns true only when the purchase has no payload yet and fixMissingDevPayload finds an
        // order row by product id and time. As a side effect, that call may set the payload on the
        // purchase and on its cached copy.
        if (storePurchaseData != null
                && !StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())
                && fixMissingDevPayload(storePurchaseData) != null) {
            return true;
        }
        return false;
    }

    public void bindDeveloperPayload(String gpOrderId, String developerPayload) {
        // Updates the cached purchase if one exists. The storage update runs even when the
        // purchase is not cached.
        if (purchaseDataCache.get(gpOrderId) != null)
            purchaseDataCache.get(gpOrderId).setDeveloperPayload(developerPayload);
        ResupplyStorage.updateDeveloperPayload(resupplyDao, gpOrderId, developerPayload);
    }

    private boolean isTaskQueueEmpty() {
        if (taskQueue.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean isPurchaseTransValid(String purchaseTransId) {
        return PurchaseTransIdValidator.isValid(purchaseTransId);
    }

    private OrderInfo fixMissingDevPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + storePurchaseData);
        OrderInfo info = null;
        // Matches a purchase that has no payload to a stored order by product id and time, using
        // the purchase time when the timestamp is empty. The returned order may be invalid, or
        // null when nothing matched.
        if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
            String productId = storePurchaseData.getProductId();
            String timeStamp = storePurchaseData.getTimestamp();
            if (StringUtils.isEmpty(timeStamp))
                timeStamp = storePurchaseData.getPurchaseTime();
            info = ResupplyStorage.findOrderInfoByProduct(resupplyDao, productId, timeStamp);
            // Only a valid match is bound: the payload becomes the order's transId and the order
            // is cached. containsValue compares by equals, so the cached entry may be a different
            // object from the argument; its payload is set too so the cache agrees.
            if (isOrderInfoValid(info)) {
                storePurchaseData.setDeveloperPayload(info.getTransId());
                putOrderInfoInMemory(info);
                //修复缓存的purData
                if (purchaseDataCache.containsValue(storePurchaseData))
                    purchaseDataCache.get(storePurchaseData.getOrderId()).setDeveloperPayload(info.getTransId());
            }
        }
        return info;
    }

    private void putOrderInfoInMemory(OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        if (!isOrderInfoValid(orderInfo))
            return;
        //若达到缓存上限，则清理旧数据
        if (orderInfoCache.size() == ORDER_INFO_CACHE_LIMIT) {
            // The trim runs only when the cache holds exactly ORDER_INFO_CACHE_LIMIT (20) entries.
            // lock makes concurrent trims run one at a time; the put below is not under the lock.
            synchronized (lock) {
                trimOrderInfoCache();
            }
        }
        orderInfoCache.put(orderInfo.getTransId(), orderInfo);
    }

    private void trimOrderInfoCache() {
        // Copies the values, sorts them by OrderInfo's natural order, then walks from the end and
        // removes up to TRIM_BATCH_SIZE (10) entries whose status is -1. Entries with other
        // statuses are kept, so when fewer than ten are -1 the cache shrinks by less, or not at
        // all.
        List<OrderInfo> orderInfoList = new ArrayList<>();
        orderInfoList.addAll(orderInfoCache.values());
        Collections.sort(orderInfoList);
        for (int i = orderInfoList.size() - 1, j = 0;
             i >= 0 && j != TRIM_BATCH_SIZE;
             i--) {
            OrderInfo orderInfo = orderInfoList.get(i);
            if (orderInfo.getOrderStatus() == -1) {
                orderInfoCache.remove(orderInfo.getTransId());
                j++;
            }
        }
    }

    private boolean isPendingExpired(StorePurchaseData storePurchaseData) {
        if (storePurchaseData == null)
            return false;
        // Ages are in milliseconds, and EXPIRE_MS is 15 × 24 × 3600 × 1000 = 1,296,000,000.
        // Example: a timestamp of 1,000 and a current time of 1,296,001,000 give exactly EXPIRE_MS
        // elapsed, which counts as expired.
        long currentTime = System.currentTimeMillis();
        String timeString = storePurchaseData.getTimestamp();
        if (StringUtils.isEmpty(timeString)) {
            timeString = storePurchaseData.getPurchaseTime(); //可能为空
        }
        // An empty or non-numeric time makes Long.parseLong throw. The exception is swallowed, and
        // the purchase counts as not expired.
        try {
            long elapsedMs = currentTime - Long.parseLong(timeString);
            if (elapsedMs >= EXPIRE_MS) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    private boolean isOrderInfoValid(OrderInfo orderInfo) {
        if (orderInfo != null && orderInfo.isValid())
            return true;
        return false;
    }

    private void addDeliverTask(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData);
        //验证
        if (storePurchaseData == null)
            return;

        // Turns one purchase into a queued ResupplyTask, first making sure an order record exists
        // for its payload.
        String devPayload = storePurchaseData.getDeveloperPayload();
        String gpOrderId = storePurchaseData.getOrderId();

        //有透传参数则按其查找订单信息，否则尝试修复透传参数
        OrderInfo orderInfo = null;
        // With a payload, the order is looked up in the cache and then in storage. Without one,
        // fixMissingDevPayload may bind a payload, so devPayload is reread afterwards.
        if (StringUtils.isNotEmpty(devPayload)) {
            orderInfo = getOrderInfoByTransId(devPayload);
        } else {
            orderInfo = fixMissingDevPayload(storePurchaseData);
            devPayload = storePurchaseData.getDeveloperPayload();
        }
        // Once a payload is known, a missing order is created from the purchase's timestamp and
        // platform, and an existing but invalid order is refilled. Both paths go through Sync
        // methods that store an order only if isOrderInfoValid accepts it.
        if (StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            if (orderInfo == null) {
                orderInfo = new OrderInfo();
                orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                orderInfo.setPlatform(storePurchaseData.getPlatform());
                saveOrderInfoSync(orderInfo);
            } else {
                if (!orderInfo.isValid()) {
                    orderInfo.setTransId(storePurchaseData.getDeveloperPayload());
                    orderInfo.setTimestamp(storePurchaseData.getTimestamp());
                    orderInfo.setPlatform(storePurchaseData.getPlatform());
                    updateOrderInfoSync(orderInfo);
                }
            }
        }

        ResupplyTask deliverTask = new ResupplyTask(storePurchaseData.getOrderId(), new ResupplyInfo(orderInfo, storePurchaseData));
        LogHelper.e(TAG, "DeliverTask:" + StringUtils.stringify(deliverTask));

        // An equal task that is already waiting is not added again. This check runs before the
        // delivered check, so a duplicate is dropped even if its order has since been delivered.
        if (taskQueue.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask already in queue!!!");
            return;
        }

        //已经投递成功 丢弃补单数据
        if (orderInfo != null && orderInfo.getOrderStatus() >= 1) {
            // Status 1 or higher means delivered, so the purchase is not queued. Its records are
            // deleted only once consumeStatus is 1; otherwise they stay for a later pass.
            LogHelper.e(TAG, "order already deliver!!!");
            LogHelper.e(TAG, "resupplyInfo:" + StringUtils.stringify(deliverTask.getResupplyInfo()));
            //如果订单已完成，则移出已放入purchase_data表的订单及其订单表
            if (storePurchaseData.getConsumeStatus() == 1) {
                LogHelper.d(TAG, "clear invalid info!!!");
                removeOrderAndDataSync(devPayload, gpOrderId);
            }
            return;
        }

        // Expiry is only logged; an expired purchase is still queued below.
        if (isPendingExpired(storePurchaseData)) {
            LogHelper.i(TAG, "pending order is expired!!");
        }

        //新增补单数据
        if (ResupplyStorage.getStorePurchaseData(resupplyDao, gpOrderId) == null) {
            // The purchase row is written only when absent. If it exists, only the payload is
            // bound, so a row stored before its payload was known receives it now.
            ResupplyStorage.saveStorePurchaseData(resupplyDao, storePurchaseData);
        } else {//已经存在，则防止sdkOrderId为空的情况
            if (StringUtils.isNotEmpty(devPayload))
                bindDeveloperPayload(gpOrderId, devPayload);
        }

        // Appended at the tail, behind any user-driven tasks that addResupplyTask put at the head.
        taskQueue.offer(deliverTask);
    }

    /**
     * 异步分发任务
     */
    private void dispatchTaskAsync() {
        TaskExecutor.getInstance().executeAsync(new Runnable() {
            @Override
            public void run() {
                dispatchTask();
            }
        });
    }

    //分发任务
    private void dispatchTask() {
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + taskQueue.size());
        // Takes the head of the deque. If an equal task is already running, the polled task is
        // discarded and this call stops without taking the next one.
        ResupplyTask task = taskQueue.pollFirst();
        if (task == null)
            return;
        if (runningTasks.contains(task)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.stringify(task));
            return;
        }
        // reDeliver ends by calling dispatchTask again, so one call keeps delivering until the
        // deque is empty or a running duplicate is met. All those tasks run on the thread that
        // made the first call.
        reDeliver(task);
    }

    private void reDeliver(final ResupplyTask task) {
        LogHelper.d(TAG, "reDeliver task=" + task);
        // The task is marked running for the whole of execute, so a dispatchTask on another thread
        // discards an equal task instead of running it a second time.
        runningTasks.add(task);
        //拿到补单信息去执行补单任务
        String platform = resolvePlatform(task.getResupplyInfo().getOrderInfo(), task.getResupplyInfo().getStorePurchaseData());

        // execute returns the result directly, and cache and storage are updated from it only
        // afterwards.
        final ResupplyResult result = task.execute(getPurchaseHandler(platform));

        runningTasks.remove(task);
        // A failure is re-queued at the tail only when the task asks for a retry and its resupply
        // count is below DELIVER_RETRY_LIMIT (2). Otherwise the task is dropped, its records stay
        // cached and stored, and a later restorePendingDeliveries can queue it again.
        if (result.isSuccess()) {
            resupplySuccess(result, task.getResupplyInfo());
        } else if (task.isNeedRetry() && task.getResupplyTime() < DELIVER_RETRY_LIMIT) {
            taskQueue.offerLast(task);
        }

        // In this class, only tasks from addResupplyTask carry a callback. The report goes through
        // executeCallback after every attempt, including a failed attempt that was re-queued.
        if (task.getCallback() != null) {
            final ResupplyCallback callback = task.getCallback();
            Runnable callbackRunnable = new Runnable() {
                @Override
                public void run() {
                    if (result.isSuccess())
                        callback.onResupplySuccess(result.getData());
                    else
                        callback.onResupplyFailure(result.getMessage());
                }
            };
            TaskExecutor.getInstance().executeCallback(callbackRunnable);
        }

        dispatchTask();
    }

    private void resupplySuccess(ResupplyResult result, ResupplyInfo info) {
        LogHelper.d(TAG, "resupplySuccess serverResult=" + result + " resupplyInfo=" + info);
        // Applies the server code to the order, then either deletes both records or stores the new
        // order status.
        if (info == null || info.getStorePurchaseData() == null)
            return;
        applyServerResult(result, info.getOrderInfo());
        // -100 表示没有订单信息
        int orderStatus = -100;
        orderStatus = info.getOrderInfo() == null ? orderStatus : info.getOrderInfo().getOrderStatus();
        StorePurchaseData storePurchaseData = info.getStorePurchaseData();
        // Deletion needs all three conditions: the purchase is not pending, consumeStatus is 1,
        // and the order status is 1 or higher or there is no order. Example: server code 10001
        // sets status 0, so the records stay and status 0 is stored.
        int consumeStatus = storePurchaseData.getConsumeStatus();
        //补单成功或者订单无效，正常消耗掉的订单  则从补单信息表与补单订单表删除
        if (!storePurchaseData.isPendingOrder()
                && consumeStatus == 1 && (orderStatus >= 1 || orderStatus == -100)) {//后端验证成功、消耗成功  移除本地存储订单
            removeOrderAndDataSync(storePurchaseData.getDeveloperPayload(), storePurchaseData.getOrderId());
        } else {//只更新状态
            // With no order the status is -100, which updateOrderStatusSync rejects as out of
            // range, so nothing is written in that case.
            updateOrderStatusSync(storePurchaseData.getDeveloperPayload(), orderStatus);
        }
    }

    private void saveOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "saveOrderInfoSync orderInfo=" + orderInfo);
        //验证
        if (!isOrderInfoValid(orderInfo))
            return;
        //缓存过多做清理
        putOrderInfoInMemory(orderInfo);
        // The order is cached before it is written to storage. An order rejected by
        // isOrderInfoValid is neither cached nor stored.
        ResupplyStorage.saveOrderInfo(resupplyDao, orderInfo);
    }

    private void updateOrderInfoSync(OrderInfo orderInfo) {
        LogHelper.d(TAG, "updateOrderInfoSync orderInfo=" + orderInfo);
        //验证
        if (!isOrderInfoValid(orderInfo))
            return;
        //缓存过多做清理
        putOrderInfoInMemory(orderInfo);
        ResupplyStorage.updateOrderInfo(resupplyDao, orderInfo);
    }

    private void applyServerResult(ResupplyResult result, OrderInfo orderInfo) {
        if (orderInfo != null) {
            //处理后端补单返回
            switch (result.getCode()) {
                case 1:
                    orderInfo.setOrderStatus(1);
                    break;
                case 10001:
                    orderInfo.setOrderStatus(0);
                    break;
                case 20060:
                    orderInfo.setOrderStatus(2);
                    break;
                default:
                    orderInfo.setOrderStatus(-1);
                    break;
            }
        }
    }

    private void addResupplyTask(final Activity activity, final StorePurchaseData storePurchaseData, final ContactServiceCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "addResupplyTask activity=" + activity + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + contactServiceAction);
        //WeakReference 防止潜在的内存泄漏问题
        final WeakReference<Activity> weakReference = new WeakReference(activity);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // User-confirmed resupply. Unlike addDeliverTask, it skips the duplicate and
                // delivered checks, uses a ResupplyDeliverTask with a callback, puts the task at
                // the head of the deque and dispatches at once.
                String developerPayload = storePurchaseData.getDeveloperPayload();
                String orderId = storePurchaseData.getOrderId();
                OrderInfo info = null;
                if (TextUtils.isEmpty(developerPayload)) {
                    info = fixMissingDevPayload(storePurchaseData);
                    developerPayload = storePurchaseData.getDeveloperPayload();
                } else
                    info = getOrderInfoByTransId(storePurchaseData.getDeveloperPayload());
                // When no order is found, one is built from the purchase. The new object is used
                // in the task whether or not saveOrderInfoSync stores it.
                if (info == null) {
                    info = new OrderInfo();
                    info.setTransId(storePurchaseData.getDeveloperPayload());
                    info.setTimestamp(storePurchaseData.getTimestamp());
                    info.setPlatform(storePurchaseData.getPlatform());
                    saveOrderInfoSync(info);
                }
                //新增补单数据
                if (ResupplyStorage.getStorePurchaseData(resupplyDao, orderId) == null) {
                    saveStorePurchaseDataSync(storePurchaseData);
                } else {//已经存在，则防止sdkOrderId为空的情况
                    if (StringUtils.isNotEmpty(developerPayload))
                        bindDeveloperPayload(orderId, developerPayload);
                }

                ResupplyTask deliverTask = new ResupplyDeliverTask(storePurchaseData.getOrderId(), new ResupplyInfo(info, storePurchaseData));
                // The adapter holds the Activity only through the weak reference created above.
                deliverTask.setCallback(new ResupplyCallbackAdapter(weakReference, contactServiceAction));

                // offerFirst lets this task run before any background tasks already waiting.
                taskQueue.offerFirst(deliverTask);
                dispatchTask();
            }
        };

        TaskExecutor.getInstance().execute(r);
    }

    private void removeOrderAndDataSync(String developerPayload, String gpOrderId) {
        LogHelper.d(TAG, "removeOrderAndDataSync developerPayload=" + developerPayload + " gpOrderId=" + gpOrderId);
        // Each half checks its own id, so an empty payload still lets the purchase row be removed,
        // and the reverse.
        removeOrderInfoSync(developerPayload);
        removeStorePurchaseDataSync(gpOrderId);
    }

    private boolean hasValidProduct(OrderInfo orderInfo) {
        // Null product details count as no valid product.
        return orderInfo.getProductDetails() != null && orderInfo.getProductDetails().isVaild();
    }

    private void updateOrderStatusSync(String sdkOrderId, int orderStatus) {
        LogHelper.d(TAG, "updateOrderStatusSync transId=" + sdkOrderId + " status=" + orderStatus);
        //格式校验 -- orderStatus 取值范围 -1 ~ 2
        if ((StringUtils.isEmpty(sdkOrderId)) || (orderStatus < -1 || orderStatus > 2)) {
            return;
        }
        // Only a non-empty id with a status from -1 to 2 reaches here. The cached order, if any,
        // is updated before storage.
        if (orderInfoCache.get(sdkOrderId) != null)
            orderInfoCache.get(sdkOrderId).setOrderStatus(orderStatus);
        ResupplyStorage.updateOrderStatus(resupplyDao, sdkOrderId, orderStatus);
    }

    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        if (StringUtils.isEmpty(sdkOrderId))
            return;
        orderInfoCache.remove(sdkOrderId);
        ResupplyStorage.removeOrderInfo(resupplyDao, sdkOrderId);
    }

    public OrderInfo getOrderInfoByTransId(String purchaseTransId) {
        LogHelper.d(TAG, "getOrderInfoByTransId transId=" + purchaseTransId);
        // An empty id returns null without any lookup. Otherwise the cache is checked first, then
        // storage. A stored order is cached only when valid, but it is returned either way.
        if (StringUtils.isEmpty(purchaseTransId))
            return null;
        if (orderInfoCache.get(purchaseTransId) != null) {
            return orderInfoCache.get(purchaseTransId);
        }
        OrderInfo orderInfo = ResupplyStorage.getOrderInfo(resupplyDao, purchaseTransId);
        //将数据放到缓存中
        putOrderInfoInMemory(orderInfo);
        return orderInfo;
    }

    private void updateConsumeStatusByOrderId(String gpOrderId, int consumeStatus) {
        LogHelper.d(TAG, "updateConsumeStatusSync gpOrderId=" + gpOrderId + " consumeStatus=" + consumeStatus);
        if (StringUtils.isEmpty(gpOrderId))
            return;
        if (purchaseDataCache.get(gpOrderId) != null)
            purchaseDataCache.get(gpOrderId).setConsumeStatus(consumeStatus);
        ResupplyStorage.updateConsumeStatus(resupplyDao, gpOrderId, consumeStatus);
    }

    private void updateConsumeStatusSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatusSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null)
            return;
        if (StringUtils.isEmpty(storePurchaseData.getOrderId()))
            return;
        // A purchase not yet cached is saved whole, consume status included. A cached one only has
        // its consume status updated, in both cache and storage.
        if (purchaseDataCache.get(storePurchaseData.getOrderId()) == null) {
            saveStorePurchaseDataSync(storePurchaseData);
        } else {
            updateConsumeStatusByOrderId(storePurchaseData.getOrderId(), storePurchaseData.getConsumeStatus());
        }
    }

    private void updateConsumeStatusBatchSync(List<StorePurchaseData> purDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatchSync storePurchaseDataList=" + purDataList);
        if (purDataList == null || purDataList.size() == 0)
            return;
        // Unlike the single-item version, uncached purchases are skipped rather than saved.
        for (StorePurchaseData data : purDataList) {
            if (data.getOrderId() != null && purchaseDataCache.get(data.getOrderId()) != null)
                updateConsumeStatusByOrderId(data.getOrderId(), data.getConsumeStatus());
        }
    }

    private void removeStorePurchaseDataSync(String gpOrderId) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync googleOrderId=" + gpOrderId);
        if (StringUtils.isEmpty(gpOrderId))
            return;
        purchaseDataCache.remove(gpOrderId);
        ResupplyStorage.removeStorePurchaseData(resupplyDao, gpOrderId);
    }

    private void saveStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseDataSync storePurchaseData=" + storePurchaseData);
        if (storePurchaseData == null)
            return;
        if (StringUtils.isEmpty(storePurchaseData.getOrderId()))
            return;

        // Keyed by store order id, so an existing entry with the same id is replaced. The cache is
        // written before storage.
        purchaseDataCache.put(storePurchaseData.getOrderId(), storePurchaseData);

        ResupplyStorage.saveStorePurchaseData(resupplyDao, storePurchaseData);
    }

    private void cleanupOldRecords() {
        // Keeps at most ORDER_INFO_CACHE_LIMIT (20) stored orders with status -1. Example: 27 such
        // rows give a delete request for 7, leaving 20; with 20 or fewer, nothing is deleted.
        int count = (int) resupplyDao.countByOrderStatus(-1);

        if (count > ORDER_INFO_CACHE_LIMIT) {
            resupplyDao.deleteByOrderStatus(-1, count - ORDER_INFO_CACHE_LIMIT);
        }
    }

    /**
     * Bridges a task's callback to the caller's ContactServiceCallback. On failure, the user is
     * shown a dialog first if the Activity still exists.
     */
    private class ResupplyCallbackAdapter implements ResupplyCallback<JSONObject> {
        private ContactServiceCallback<JSONObject> callback;
        private WeakReference<Activity> activityRef;

        public ResupplyCallbackAdapter(WeakReference<Activity> activityRef, ContactServiceCallback<JSONObject> callback) {
            this.callback = callback;
            this.activityRef = activityRef;
        }

        @Override
        public void onResupplySuccess(JSONObject cpResponse) {
            if (callback != null)
                callback.onResupplySuccess(cpResponse);
        }

        @Override
        public void onResupplyFailure(String content) {
            // If the Activity has been collected, the failure is reported as a cancel instead, and
            // the failure text is not passed on.
            if (activityRef.get() != null)
                showRemindDialog(activityRef.get(), content, callback);
            else {
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplyCancel() {
            if (callback != null)
                callback.onResupplyCancel();
        }
    }

    private void showRemindDialog(Activity activity, final String originalError, final ContactServiceCallback<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + originalError + " contactServiceAction=" + contactServiceAction);
        // Confirm asks the caller to contact service. A dialog error passes on the original
        // failure text rather than the dialog's exception. Cancel reports a cancel.
        ResupplyDialogs.showRemindDialog(activity, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                if (contactServiceAction != null)
                    contactServiceAction.onContactService();
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null)
                    contactServiceAction.onResupplyFailure(originalError);
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null)
                    contactServiceAction.onResupplyCancel();
            }
        });
    }
}
