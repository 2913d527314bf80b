/*
 * Runs one balance check at a time for a SIM card, either by sending query SMS commands and
 * parsing the operator's replies or by asking a remote data interface for volume figures. The
 * singleton keeps the single active CheckJob. For SMS checks a work thread sends each command and
 * a monitor thread polls for a parsed reply, and the two hand off through lock and the signals
 * counter. Replies arrive through a broadcast receiver that calls processIncomingSms, which fills
 * job.result. postVolumeCheck or updateIntegral then stores the result, broadcasts UI updates and
 * logs the check, after which the job's listener is called and job is reset to null.
 */
package com.valvalio.android.sjb4g.nettraffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.valvalio.android.sjb4g.R;
import com.valvalio.android.sjb4g.db.DBUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import unnamed.AppPreferences;
import unnamed.BaseResponse;
import unnamed.CorrectDataRequest;
import unnamed.CorrectDataResponse;
import unnamed.CryptoHelper;
import unnamed.FlowItem;
import unnamed.GprsPreference;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.MappManager;
import unnamed.PickDataUploader;
import unnamed.SimDataCache;
import unnamed.SimInfoHolder;
import unnamed.SmsLogEntry;
import unnamed.TaskListener;
import unnamed.ToolsUtils;

public class SmsCheckManager {
    /**
     * 核查流量
     */
    public static final int TYPE_VOLUME = 0;
    /**
     * 核查积分
     */
    public static final int TYPE_POINT = 1;

    /**
     * 通过短信核查
     */
    public static final int MODE_SMS = 0;
    /**
     * 通过BOSS接口核查
     */
    public static final int MODE_BOSS = 1;

    /**
     * 监视线程的等待超时时间（秒）
     */
    public static final int MONITOR_TIMEOUT_SECONDS = 180;

    /**
     * 短信广播接收权限（签名级），只有本应用能发送action_broadcast_incoming_sms给动态注册的接收器
     */
    public static final String INCOMING_SMS_PERMISSION = "com.valvalio.android.sjb4g.permission.INCOMING_SMS";

    private static final String TAG = "com.valvalio.android.sjb4g";
    /**
     * Always the application context, used from the worker, monitor and receiver threads long
     * after the calling screen may be gone.
     */
    private Context context;
    /**
     * The single check in progress; non-null means busy. It is set back to null by the work
     * thread's finally, by the BOSS callback, or by testChecker.
     */
    private CheckJob job;
    /**
     * Used only for the hand-off between MonitorRunnable and WorkRunnable; it guards signals.
     */
    private Object lock = new Object();
    /**
     * Cleared by the monitor on a reply timeout or when the monitor throws; the work thread reads
     * it after each wakeup to stop early.
     */
    private boolean checking = true;
    /**
     * Monitor notifications not yet consumed by the work thread: the monitor adds one per command
     * and the worker takes one per wakeup, both under lock.
     */
    private int signals = 0;
    /**
     * Count of replies parsed for the current job; the monitor compares it with the count it has
     * already accepted to tell a fresh reply from an old job.result.
     */
    private volatile int replies = 0;
    /**
     * One receiver object reused for every job; it is registered at the start of each SMS check
     * and unregistered in the work thread's finally.
     */
    private SmsReceiver receiver = new SmsReceiver();

    /** SmsTaskManager实例 */
    private SmsTaskManager manager;

    /** 单例 */
    private static SmsCheckManager instance = null;

    /**
     * The given context's application context is kept for the whole life of the singleton, so a
     * receiver registered for a check outlives the screen that started it. It is used to register
     * receivers, send broadcasts and open preferences.
     */
    private SmsCheckManager(Context context) {
        this.context = context.getApplicationContext();
        initManager();
    }

    /**
     * Synchronized so concurrent first calls create only one instance; later calls ignore their
     * context argument and return the existing instance.
     */
    public static synchronized SmsCheckManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmsCheckManager(context);
        }

        return instance;
    }

    /**
     * 通过短信核查
     */
    public int checkViaSms(Context context, String operators, String provinceCode, int type, int simId, CheckListener listener) {
        // Returns RESULT_SUCCESS once both threads are started, RESULT_BUSY if a job already
        // exists, or RESULT_ERROR if registration or thread start throws. The outcome of the check
        // itself arrives later through listener.onCheckJobFinished.
        Logger2.debug(TAG, String.format("check(operator=%s, province=%s, type=%d, simId=%d)", operators, provinceCode, type, simId));
        int result = CheckListener.RESULT_SUCCESS;
        if (job == null) {
            SmsTemplateDatabase smsD = SmsTemplateDatabase.getInstance(context.getApplicationContext());
            job = new CheckJob();
            job.mode = MODE_SMS;
            job.simId = simId;
            job.listener = listener;
            job.type = type;
            // Every lookup uses operators + provinceCode as one key, so "10086" and "020" give
            // "10086020". commands and targetNumbers are paired by index, while templates and
            // validValues are maps keyed by the command text.
            job.commands = smsD.getSmsCommand(operators + provinceCode, "0", type);
            job.targetNumbers = smsD.getTargetNumber(operators + provinceCode, "0", type);
            job.templates = smsD.getSmsTemplates(operators + provinceCode, "0", type);
            job.validValues = smsD.getValidValues(operators + provinceCode, "0", type);
            Logger2.debug(TAG, String.format("job created:"));
            Logger2.debug(TAG,
                            String.format("targetNumbers=%s[%d]", job.targetNumbers.toString(), job.targetNumbers.size())
                    );
            Logger2.debug(TAG, String.format("commands=%s[%d]", job.commands.toString(), job.commands.size()));
            Logger2.debug(TAG, String.format("templates=%s[%d]", job.templates.toString(), job.templates.size()));
            Logger2.debug(TAG,
                            String.format("validValues=%s[%d]", job.validValues.toString(), job.validValues.size())
                    );
            // Resets the hand-off state left by any earlier job before either thread can read it.
            checking = true;
            signals = 0;
            replies = 0;
            try {
                // Registered before the first SMS goes out so an early reply is not missed; the
                // receiver's startTime drops messages timestamped before this call.
                registerSmsReceiver();
                Logger2.debug(TAG, String.format("starting work thread....."));
                new Thread(new WorkRunnable()).start();
                Logger2.debug(TAG, String.format("work thread started"));
                // The pause gives the work thread time to set job.currentCommand for the first
                // command before the monitor reads it.
                Thread.sleep(1000);
                Logger2.debug(TAG, String.format("starting monitor thread....."));
                new Thread(new MonitorRunnable()).start();
                Logger2.debug(TAG, String.format("monitor thread started"));
            } catch (Exception e) {
                Logger2.printThrowable(e);
                result = CheckListener.RESULT_ERROR;
            }
        } else {
            result = CheckListener.RESULT_BUSY;
        }

        Logger2.debug(TAG, String.format("check()=%d", result));
        return result;
    }

	/*
	 * 通过BOSS接口核查
	 */
    public int checkViaBoss(Context context, String msisdn, String operators, String provinceCode, int type, int simId, CheckListener listener) {
        // Only TYPE_VOLUME is handled; any other type clears the job and returns RESULT_ERROR.
        // RESULT_SUCCESS here only means the request was passed to MappManager, and the final code
        // reaches the listener from the callback.
        Logger2.debug(TAG, String.format("check(mdn=%s, operator=%s, province=%s, type=%d, simId=%d)", msisdn, operators, provinceCode, type, simId));
        int result = CheckListener.RESULT_SUCCESS;
        try {
            if (job == null) {
                job = new CheckJob();
                // 设置核查方式：通过BOSS接口
                job.mode = MODE_BOSS;
                // 设置SIM卡
                job.simId = simId;
                // 设置回调
                job.listener = listener;
                // 设置核查类型
                job.type = type;
                // 调用Mapp接口（暂时只考虑流量）
                if (TYPE_VOLUME == type) {
                    // 构建Mapp请求
                    CorrectDataRequest mappRequest = new CorrectDataRequest();
                    mappRequest.setUserId(msisdn);
                    mappRequest.setOperators(operators);
                    mappRequest.setProvince(provinceCode);
                    // 调用Mapp接口
                    MappManager.getInstance().callMapp(mappRequest, new TaskListener() {

                        @Override
                        public void before() {
                        }

                        @Override
                        public void after(BaseResponse mappResponse) {
                            try {
                                // 返回结果解析
                                CorrectDataResponse mResponse = (CorrectDataResponse) mappResponse;
                                // A null response or a non-zero error code counts as a failure.
                                // The return statement still runs the finally block, so the
                                // listener gets RESULT_SEND_FAILED and the job is cleared.
                                if (mResponse != null && 0 == mResponse.getErrorCode()) {
                                    // 获取流量数据项
                                    List<FlowItem> items = mResponse.getDataList();
                                    // 构建一项Linear Sum项，这是专门为“基础套餐”创建的数据项
                                    FlowItem linearSum = new FlowItem();
                                    // The appended item carries the pool totals as a
                                    // TYPE_BASIC_PACKAGE entry. postVolumeCheck needs such an
                                    // entry before it stores or reports any success.
                                    linearSum.setType(CheckListener.TYPE_BASIC_PACKAGE);
                                    // 设置流量池总量
                                    linearSum.setDataAmount(mResponse.getDataAmount());
                                    // 设置流量池内已用流量
                                    linearSum.setDataUsed(mResponse.getDataUsed());
                                    // 设置流量池外已用流量
                                    linearSum.setDataExceeded(mResponse.getDataExceeded());
                                    // 将linearSum项添加到Mapp请求返回的数据项列表
                                    items.add(linearSum);
                                    // 解析成功，赋值给job.result，以供后续处理
                                    job.result = items;
                                    // 将获取的流量数据项保存、分析，并刷新UI等后续处理
                                    postVolumeCheck();
                                } else {
                                    // Mapp返回失败
                                    job.resultCode = CheckListener.RESULT_SEND_FAILED;
                                    return;
                                }
                            } catch (Exception e) {
                                Logger2.printThrowable(e);
                                job.resultCode = CheckListener.RESULT_ERROR;
                                return;
                            } finally {
                                // Runs after success and after both failure paths. The listener
                                // receives job.resultCode, which postVolumeCheck may already have
                                // changed to RESULT_NO_DATA.
                                try {
                                    if (job.listener != null) {
                                        job.listener.onCheckJobFinished(job.resultCode);
                                    }
                                } catch (Exception e) {
                                    Logger2.printThrowable(e);
                                }
                                // 重置job，准备处理下一个job
                                job = null;
                            }
                        }
                    });
                } else {
                    // No callback will run for this type, so the job is cleared here to keep the
                    // manager free for the next request.
                    job = null;
                    result = CheckListener.RESULT_ERROR;
                }
            } else {
                result = CheckListener.RESULT_BUSY;
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
            result = CheckListener.RESULT_ERROR;
        }
        Logger2.debug(TAG, String.format("check()=%d", result));
        return result;
    }

    /**
     * Returns 0 on every path, and the work thread reads 0 as sent; the actual sending,
     * notification and SIM choice are left to ToolsUtils.sendSms.
     */
    private int sendCommand(String command, String phoneNumber, int type, int simId) {
        int result = 0;

        boolean isShowNotification = false;
        String message = "免费短信";

        // Both known types show a notification with their own label; any other type keeps the
        // generic label and no notification.
        if (type == TYPE_POINT) {
            message = "免费查询积分短信";
            isShowNotification = true;
        } else if (type == TYPE_VOLUME) {
            message = "免费查询流量短信";
            isShowNotification = true;
        }
        ToolsUtils.sendSms(this.context, phoneNumber, command, isShowNotification, message, simId);
        return result;
    }

    /**
     * startTime is set before registration, so broadcasts whose intent_data_time is earlier than
     * this check are ignored by the receiver.
     */
    private void registerSmsReceiver() {
        receiver.startTime = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_broadcast_incoming_sms");
        // From Android 13 (API 33) the runtime receiver is registered as not exported, so only
        // broadcasts sent from inside this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Earlier versions export it; the signature permission keeps other apps' senders out.
            context.registerReceiver(receiver, filter, INCOMING_SMS_PERMISSION, null);
        }
    }

    private class SmsReceiver extends BroadcastReceiver {
        /**
         * ignore any sms received earlier than this time.
         */
        public long startTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("action_broadcast_incoming_sms".equals(intent.getAction())) {
                    String sms = intent.getStringExtra("intent_data_sms");
                    // A missing time extra defaults to startTime, which passes the check below, so
                    // broadcasts without a timestamp are still processed.
                    long time = intent.getLongExtra("intent_data_time", this.startTime);

                    // ignore any sms received earlier than startTime.
                    if (time < this.startTime) {
                        return;
                    }

                    processIncomingSms(sms);
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
            }
        }
    }

    /**
     * This is synchronized on the manager, the same as postVolumeCheck. Setting job.result is
     * what the monitor polls for.
     */
    public synchronized void processIncomingSms(String sms) {
        // Null or empty text, or no active job, is ignored without counting a reply. The template
        // and valid value are picked by job.currentCommand, the command the work thread sent last.
        Logger2.debug(TAG, String.format("processIncomingSms(sms=%s)", sms));
        try {
            if (this.job != null && sms != null && sms.length() > 0) {
                this.job.sms = sms;
                String templateId = this.job.templates.get(this.job.currentCommand);
                String validValue = this.job.validValues.get(this.job.currentCommand);
                Logger2.debug(TAG,
                                String.format("processIncomingSms(): use templateId[%s] parse sms for %s",
                                        templateId != null ? templateId : "null",
                                        validValue != null ? validValue : "null")
                        );

                SmsTemplateDatabase smsD = SmsTemplateDatabase.getInstance(this.context);
                // The template id resolves to the regular expression that TrafficParser applies to
                // the reply text.
                String regexp = smsD.getRegex(templateId);

                Logger2.debug(TAG, "=====================");
                Logger2.debug(TAG, regexp != null ? regexp : "null");
                Logger2.debug(TAG, "=====================");

                if (this.job.type == TYPE_VOLUME) {
                    // For volume checks the result is the parsed item list, which postVolumeCheck
                    // later casts to List<FlowItem>; for point checks it is the point value, which
                    // updateIntegral casts to Integer.
                    this.job.result = TrafficParser.parseVolume(regexp, sms);
                } else if (TYPE_POINT == this.job.type) {

                    TrafficBalance bean = TrafficParser.parsePoint(regexp, sms);
                    this.job.result = bean.getPoint();

                }
                // Incremented only after parsing finishes without an exception, so a reply that
                // fails to parse does not wake the monitor.
                replies++;
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        Logger2.debug(TAG, String.format("processIncomingSms()"));
    }

    /**
     * True while a job object exists, from its creation until the worker, the BOSS callback or
     * testChecker clears it.
     */
    public boolean isCheckerBusy() {
        return job != null;
    }

    /**
     * Sends each command in order, blocks until the monitor reports a reply or a timeout for it,
     * and processes the result after each reply. Its finally block is the one end point for SMS
     * jobs: it unregisters the receiver, calls the listener and clears job.
     */
    private class WorkRunnable implements Runnable {
        @Override
        public void run() {
            try {
                for (int i = 0; i < job.commands.size(); i++) {
                    // currentCommand is published before sending, so processIncomingSms and the
                    // monitor use the template and valid value that match this command.
                    String command = job.currentCommand = job.commands.get(i);
                    String targetNumber = job.targetNumbers.get(i);
                    Logger2.debug(TAG,
                                    String.format("work thread >> check use command=%s, targetNumber=%s", command,
                                            targetNumber)
                            );

                    if (sendCommand(command, targetNumber, job.type, job.simId) == 0) {
                        // SMS sent sucessfully
                        Logger2.debug(TAG, String.format("work thread >> command %s sent", command));

                        if (i < job.commands.size()) {
                            Logger2.debug(TAG, String.format("work thread >> wait"));
                            synchronized (lock) {
                                try {
                                    // Each monitor signal is counted, so a notify that comes
                                    // before this wait starts is not lost.
                                    while (signals == 0 && checking) {
                                        lock.wait();
                                    }
                                    // Takes exactly one monitor signal, pairing each command with
                                    // the monitor's matching loop iteration.
                                    signals--;
                                } catch (Exception e) {
                                    Logger2.printThrowable(e);
                                    // An interrupted wait ends the loop; the finally block then
                                    // reports whatever resultCode the job holds.
                                    break;
                                }
                            }
                            Logger2.debug(TAG, String.format("work thread >> wakeup"));

                            // checking is false only after a monitor timeout or a monitor
                            // failure. In that case the partial result is not processed.
                            if (true != checking) {
                                // abnormally stop
                                Logger2.debug(TAG, String.format("work thread >> stop abnormally"));
                                break;
                            }

                            Logger2.debug(TAG,
                                            String.format("work thread >> all value ready, result=%s", job.result)
                                    );
                            // The result is processed after every reply, so with several commands
                            // each parsed value is stored and broadcast in turn.
                            if (job.type == TYPE_VOLUME) {
                                postVolumeCheck();
                            } else if (TYPE_POINT == job.type) {
                                updateIntegral();
                            }

                            Logger2.debug(TAG, String.format("work thread >> all check finished"));
                        }
                    } else {
                        // A non-zero send result stops the job and reports RESULT_SEND_FAILED to
                        // the listener.
                        job.resultCode = CheckListener.RESULT_SEND_FAILED;
                        break;
                    }
                }
            } catch (Exception e) {
                Logger2.printThrowable(e);
                job.resultCode = CheckListener.RESULT_ERROR;
            } finally {
                try {
                    // Runs on every exit from the loop, including breaks and exceptions, so the
                    // receiver is removed and the listener hears the final resultCode once.
                    context.unregisterReceiver(receiver);
                    if (job.listener != null) {
                        job.listener.onCheckJobFinished(job.resultCode);
                    }
                } catch (Exception e) {
                    Logger2.printThrowable(e);
                }
                // Clearing job makes isCheckerBusy false and lets the next checkViaSms or
                // checkViaBoss start.
                job = null;
            }
            Logger2.debug(TAG, String.format("work thread >> end"));
        }
    }

    /**
     * 测试短信核查功能性
     */
    public void testChecker() {
        // Feeds a fixed sample message through processIncomingSms with a job built for one stored
        // operator and province, without sending any SMS or starting threads, and clears job
        // whatever happens.
        try {
            String sms = buildTestSms();
            processIncomingSms(sms);
        } catch (Exception e) {
            Logger2.printThrowable(e);
        } finally {
            job = null;
        }
    }

    private String buildTestSms() {
        String sms = "";
        String operator = "10086";
        String provinceCode = "020";
        int simId = 0;
        int type = SmsCheckManager.TYPE_VOLUME;

        // Fixed sample reply text stored as Unicode escapes.
        sms = "\u5c0a\u656c\u7684\u5ba2\u6237\uff1a\u60a8\u672c\u6708\u56fd\u51852G/3G\u6d41\u91cf\u5171200M\u7701\u51852G/3G\u95f2\u65f6\u6d41\u91cf\u51711024M\u7701\u5185\u624b\u673a\u6d41\u91cf(\u4ec5\u9650TD)\u5171500M\uff0c\u622a\u81f324\u65e511\u65f626\u5206\uff0c\u56fd\u51852G/3G\u6d41\u91cf\u5269\u4f5994.79M\uff0c\u7701\u51852G/3G\u95f2\u65f6\u6d41\u91cf\u5269\u4f59972.71M\uff0c\u7701\u5185\u624b\u673a\u6d41\u91cf(\u4ec5\u9650TD)\u5269\u4f59500M\uff0c\u4ee5\u4e0a\u4fe1\u606f\u4ec5\u4f9b\u53c2\u8003\uff0c\u5177\u4f53\u4ee5\u8be6\u5355\u4e3a\u51c6\u3002\u4e2d\u56fd\u79fb\u52a8\u5e7f\u4e1c\u516c\u53f8";

        // The job is filled by the same lookups as checkViaSms. The first command is made current
        // so processIncomingSms has a key for its template and valid-value lookups.
        try {
            SmsTemplateDatabase smsD = SmsTemplateDatabase.getInstance(context.getApplicationContext());
            job = new CheckJob();
            job.simId = simId;
            job.type = type;
            job.commands = smsD.getSmsCommand(operator + provinceCode, "0", type);
            job.targetNumbers = smsD.getTargetNumber(operator + provinceCode, "0", type);
            job.templates = smsD.getSmsTemplates(operator + provinceCode, "0", type);
            job.validValues = smsD.getValidValues(operator + provinceCode, "0", type);
            job.currentCommand = job.commands.get(0);
        } catch (Exception ex) {
            // A lookup failure is only logged; the sample text is still returned and the job may
            // be left partly filled.
            Logger2.printThrowable(ex);
        }

        return sms;
    }

    /**
     * For each command, polls once a second for up to MONITOR_TIMEOUT_SECONDS for a newly parsed
     * reply, then signals the work thread. A timeout marks the job RESULT_ABNORMAL_STOP and clears
     * checking, which stops both loops.
     */
    private class MonitorRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Number of replies already accepted. With two commands, the first accepts once
                // replies reaches 1, and the second waits until replies reaches 2.
                int seen = 0;
                for (int i = 0; i < job.commands.size(); i++) {
                    // Each command gets its own budget, counted down by one for each one-second
                    // sleep without a new reply, so a silent command times out after about 180
                    // seconds.
                    int timeoutInSeconds = MONITOR_TIMEOUT_SECONDS;
                    // The valid value is read here only for the log lines.
                    String validValue = job.validValues.get(job.currentCommand);
                    Logger2.debug(TAG,
                                    String.format("monitor thread >> check %s for %s", job.currentCommand, validValue)
                            );
                    boolean status = false;

                    while (timeoutInSeconds > 0) {
                        Logger2.debug(TAG, String.format("monitor thread >> sleep"));
                        Thread.sleep(1000);
                        Logger2.debug(TAG, String.format("monitor thread >> wakeup"));

                        // job.result is never reset between commands, so only a reply that came
                        // after the one accepted for the previous command counts.
                        if (job.result != null && replies > seen) {
                            seen = replies;
                            status = true;
                            break;
                        } else {
                            timeoutInSeconds--;
                        }

                    }

                    Logger2.debug(TAG,
                                    String.format("monitor thread >> %s[%s] checking finished [%s]",
                                            validValue != null ? validValue : "null", job.currentCommand, status)
                            );

                    // A timeout overwrites the code only while it is still RESULT_SUCCESS, so an
                    // earlier failure code is kept.
                    if (true != status && job.resultCode == CheckListener.RESULT_SUCCESS) {
                        // no response in limited time
                        job.resultCode = CheckListener.RESULT_ABNORMAL_STOP;
                        checking = false;
                    }

                    Logger2.debug(TAG, String.format("monitor thread >> notifying work thread"));
                    synchronized (lock) {
                        try {
                            // The signal is sent after a reply and after a timeout alike. After a
                            // timeout checking is already false, so the worker wakes up and stops
                            // instead of processing.
                            signals++;
                            lock.notify();
                        } catch (Exception e) {
                            Logger2.printThrowable(e);
                        }
                    }
                    Logger2.debug(TAG, String.format("monitor thread >> work thread notified"));

                    if (true != checking) {
                        // stop abnormally
                        break;
                    }

                }

            } catch (Exception e) {
                Logger2.printThrowable(e);
                checking = false;
            } finally {
                // The extra notify, with checking set to false in the catch above, makes sure the
                // work thread is not left waiting if the monitor exits through an exception.
                synchronized (lock) {
                    try {
                        lock.notify();
                    } catch (Exception e) {
                        Logger2.printThrowable(e);
                    }
                }
            }
            Logger2.debug(TAG, String.format("monitor thread >> end"));
        }
    }

    /**
     * Mutable state of one check, shared by the caller, both threads, the receiver and the BOSS
     * callback. It lives from checkViaSms or checkViaBoss until job is set to null.
     */
    private class CheckJob {
        /**
         * @see SmsCheckManager#MODE_SMS
         * @see SmsCheckManager#MODE_BOSS
         */
        public int mode;
        public int simId;
        public int type;
        /**
         * targetNumbers.get(i) is the number that commands.get(i) is sent to.
         */
        public List<String> targetNumbers;
        public List<String> commands;
        public String currentCommand;
        /**
         * Template id per command text; templates.get(currentCommand) gives the id whose regex
         * parses the reply.
         */
        public Map<String, String> templates;
        public String sms;
        /**
         * Keyed by command text; in this class it appears only in log output.
         */
        public Map<String, String> validValues;
        public CheckListener listener;
        /**
         * A List<FlowItem> for volume checks or the point value for point checks; it stays null
         * until a reply or response is parsed.
         */
        public Object result;
        /**
         * Starts as success and is overwritten by failure paths; this is the value passed to
         * onCheckJobFinished.
         */
        public int resultCode = CheckListener.RESULT_SUCCESS;
    }

    /**
     * RESULT_SUCCESS and RESULT_ERROR can be returned directly by the check methods or passed to
     * the callback. RESULT_BUSY is only returned directly, and RESULT_ABNORMAL_STOP,
     * RESULT_SEND_FAILED and RESULT_NO_DATA only reach the callback.
     */
    public interface CheckListener {
        /**
         * 套餐分类中的“基础套餐”
         */
        public static final int TYPE_BASIC_PACKAGE = 9;
        public static final int RESULT_SUCCESS = 0;
        public static final int RESULT_ERROR = -1;
        public static final int RESULT_BUSY = -2;
        public static final int RESULT_ABNORMAL_STOP = -3;
        public static final int RESULT_SEND_FAILED = -4;
        public static final int RESULT_NO_DATA = -5;

        /**
         * callback
         *
         * @param resultCode
         *            one of the following constants: <br/>
         *            SmsCheckManager.CheckListener.RESULT_SUCCESS<br/>
         *            SmsCheckManager.CheckListener.RESULT_ERROR<br/>
         *            SmsCheckManager.CheckListener.RESULT_BUSY<br/>
         *            SmsCheckManager.CheckListener.RESULT_ABNORMAL_STOP
         */
        public void onCheckJobFinished(int resultCode);
    }

    /**
     * Classifies each FlowItem and turns each basic-package item into a usage record. If a
     * complete basic package is found it stores the totals, caches the items and broadcasts
     * success; otherwise it broadcasts a failure and sets RESULT_NO_DATA. Float.MAX_VALUE marks a
     * figure the source did not give. Synchronized on the manager like processIncomingSms, so a
     * reply cannot replace job.result during processing.
     */
    private synchronized void postVolumeCheck() {
        Logger2.debug(TAG, String.format("postVolumeCheck()"));
        // 本次核查成功项
        int successEntries = 0;
        int failedEntries = 0;
        // Gets one record per basic-package item; later code reads its last element as the basic
        // usage.
        ArrayList<NetTrafficRecord.PackageUsage> list = new ArrayList<NetTrafficRecord.PackageUsage>();
        // 本次核查结果中，保存基础套餐项
        FlowItem basicPackage = null;

        try {
            // 遍历流量数据项
            List<FlowItem> itemList = (List<FlowItem>) job.result;
            for (int i = 0; i < itemList.size(); i++) {
                FlowItem item = itemList.get(i);
                Logger2.debug(TAG,
                                String.format(
                                        "postVolumeCheck(): entry[%d], name=%s, type=%d, total=%.2f, used=%.2f, unused=%.2f, exceed=%.2f", i, item.getItemName(),
                                        item.getType(), item.getDataAmount(), item.getDataUsed(), item.getDataRemain(), item.getDataExceeded()));
                // 通用套餐项，已用量按用户预存的总量计算
                if (item.getType() == FlowItem.TYPE_BASECOMMOND) {
                    // 如果总量为 无穷大 && 剩余流量 不为 无穷大，那么总量从我们的 应用内存的值中获取；
                    if (Float.MAX_VALUE == item.getDataAmount() && Float.MAX_VALUE != item.getDataRemain()) {
                        // Example: amount unknown, remain 300 and a user-entered total of 1024
                        // give used = 724. A stored total of 0 or less leaves used as parsed.
                        NetTrafficUtils.PreferenceStore pref = NetTrafficUtils.PreferenceStore.getPrefereces(context);
                        long userInput = pref.getTrafficTotalThisMonth(job.simId);
                        if (0 < userInput) {
                            item.setDataUsed(userInput - item.getDataRemain());
                        }
                    }
                } else if (CheckListener.TYPE_BASIC_PACKAGE == item.getType()) {
                    basicPackage = item;
                    // 同时保存在usage表中，方便“手机流量”每天的使用情况使用
                    NetTrafficRecord.PackageUsage use = new NetTrafficRecord.PackageUsage();
                    use.type = NetTrafficRecord.PackageUsage.TYPE_BASECOMMOND; // 表示是基础流量包修正
                    // Casting a float to long truncates the fraction, and an unknown
                    // Float.MAX_VALUE becomes Long.MAX_VALUE.
                    use.month_amound = (long) item.getDataAmount(); // 套餐总量
                    // With overuse, month_used is the amount plus the excess, so amount 1024 and
                    // exceeded 100 give 1124. Otherwise the item's own used figure is kept.
                    if (0.0f < item.getDataExceeded()) {
                        use.month_used = (long) (item.getDataAmount() + item.getDataExceeded());
                    } else {
                        use.month_used = (long) item.getDataUsed();
                    }
                    use.simId = job.simId;
                    Logger2.debug(TAG,
                                    String.format("save: type=%d, simId=%d, total=%d, used=%d", use.type, use.simId,
                                            use.month_amound, use.month_used)
                            );
                    list.add(use);

                    // 记录校准事件日志
                    LogManager logManager = new LogManager(context);
                    logManager.logEvent(1,
                                    String.format(context.getResources().getString(R.string.event_log_xiaozhun),
                                            Formatter.formatFileSize(context, use.month_amound),
                                            Formatter.formatFileSize(context, use.month_used)), null
                            );
                }

                // 判定流量数据项是否核查成功，这里采用naive的判定：总量和已用量是否全部无穷大(Float.MAX_VALUE)
                if (Float.MAX_VALUE == item.getDataAmount() && Float.MAX_VALUE == item.getDataUsed()) {
                    failedEntries++;
                    continue;
                }

                if (Float.MAX_VALUE != item.getDataAmount() && Float.MAX_VALUE == item.getDataUsed() && Float.MAX_VALUE == item.getDataRemain()) {
                    failedEntries++;
                    continue;
                }

                successEntries++;
            }

            // 短信只给出了已用量(2)或剩余量(3)，没有总量：请用户补充套餐总量
            int onlyMode = null == basicPackage || Float.MAX_VALUE != basicPackage.getDataAmount() ? 0
                    : Float.MAX_VALUE == basicPackage.getDataRemain() ? 2
                    : Float.MAX_VALUE == basicPackage.getDataUsed() ? 3 : 0;
            // 如果本次核查有一项以上成功&&核查结果中有基础套餐项
            if (0 == onlyMode && successEntries > 0 && null != basicPackage) {
                // Reached only with a basic-package item, onlyMode 0 and at least one successful
                // item. The basic item itself may still be one of the failures.
                AppPreferences pref = AppPreferences.getInstance(context);
                // Preferences, the update time and the usage table are all keyed by job.simId.
                int simId = job.simId;
                // 1、刷新数据库中的包使用记录
                DBUtils.refreshPackageUsedTrafficInMonth(context, list, job.simId);
                // 2、保存用户首次核查数据
                NetTrafficUtils.PreferenceStore prefs = NetTrafficUtils.PreferenceStore.getPrefereces(context);
                // 基础套餐的总量与已用量作为本月流量统计的校正值
                NetTrafficRecord.PackageUsage basicUsage = list.get(list.size() - 1);
                prefs.putTrafficTotalThisMonth(basicUsage.month_amound, job.simId);
                prefs.putTrafficSumTotalThisMonth(basicUsage.month_used, job.simId);
                // The first-correction value is written only while no first-correction time is
                // stored for this SIM.
                String prev = prefs.getFirstCorrectionTime(simId);
                if (TextUtils.isEmpty(prev)) {// 如果没有上一次修正的时间字符串，那么设置第一次修正时间
                    prefs.putFirstCorrectionValue((long) basicPackage.getDataUsed(), simId);
                }

                // 3、保存流量数据
                // 缓存当前触发的流量数据，以供使用
                SimDataCache cache = SimDataCache.getInstance(context);
                cache.setFlowData(itemList);

                GprsPreference gprsPreference = GprsPreference.getInstance(context);
                gprsPreference.setGPRS_UPDATE_TIME(String.valueOf(simId), System.currentTimeMillis());

                // 发送广播，通知调用者核查成功
                Intent showFlowUmi = new Intent();
                // Success is signalled with SMS_UPDATEUI_MODE 1 on a broadcast with no target
                // package.
                showFlowUmi.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
                showFlowUmi.putExtra("SMS_UPDATEUI_MODE", 1);
                context.sendBroadcast(showFlowUmi);

            } else {
                // 发送广播，通知调用者核查失败
                Intent showFlowUmi = new Intent();
                // A plain failure sends mode -1 on the same action. The onlyMode case switches to
                // a separate action limited to this package and carries the one known figure.
                showFlowUmi.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
                showFlowUmi.putExtra("SMS_UPDATEUI_MODE", -1);
                // onlyMode is 2 when the basic package has neither amount nor remain (only used is
                // known), 3 when it has neither amount nor used (only remain is known), and
                // otherwise 0, including when there is no basic package. For example, amount and
                // remain unknown with used 500 gives mode 2 and the value 500.
                if (0 != onlyMode) {
                    showFlowUmi.setAction("com.smack.sjb.show_notification_updateui.fail");
                    showFlowUmi.setPackage(context.getPackageName());
                    showFlowUmi.putExtra("SMS_UPDATEUI_MODE", onlyMode);
                    showFlowUmi.putExtra("SMS_UPDATEUI_VALUE",
                            2 == onlyMode ? basicPackage.getDataUsed() : basicPackage.getDataRemain());
                }
                context.sendBroadcast(showFlowUmi);

                // Any check whose figures were not stored reports this code to the listener.
                job.resultCode = CheckListener.RESULT_NO_DATA;
            }

            // 短信核查模式下的“替代用户反馈”功能
            if (job.mode == MODE_SMS) {
                // 如果没有核查失败项&&核查结果中有基础套餐项

                if (failedEntries <= 0 && null != basicPackage) {
                    // In SMS mode a check with no failed items and a basic package is logged only
                    // the first time for each IMSI. A check with a failed item or no basic package
                    // is logged every time. simId indexes the SIM info array directly, so it must
                    // be a valid slot.
                    AppPreferences pref = AppPreferences.getInstance(context);
                    // 读取SIM卡信息
                    String imsi = SimInfoHolder.getInstance(context).imsis[job.simId];
                    // 查看本次SIM卡是否已经反馈过“首次短信核查”
                    boolean reported = pref.hasReportFirstSmsParse(imsi);
                    // 如果本次SIM卡没有触发“首次短信核查”的通知，那么发送通知，并设置标志位
                    if (true != reported) {
                        // 保存“短信核查”日志，通知后台系统
                        saveCheckLog();
                        // saveCheckLog catches its own exceptions, so this flag is set even when
                        // writing the log failed.
                        pref.setHasReportFirstSmsParse(imsi, true);
                    }
                } else {
                    // 保存“短信核查”日志，通知后台系统
                    saveCheckLog();
                }
            }
        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
        Logger2.debug(TAG, String.format("postVolumeCheck() invoked"));
    }

    /**
     * Builds one log row from the job: every command followed by a "|" (commands A and B give
     * "A|B|"), the raw reply, the regex for the current command's template, the encoded result and
     * the result code. It stores the row and then triggers an upload; any failure is logged and
     * swallowed.
     */
    private void saveCheckLog() {
        try {
            SmsLogEntry logEntry = new SmsLogEntry();
            logEntry.setBusinessBrand("");
            StringBuffer sb = new StringBuffer();
            if (job.commands != null) {
                for (int i = 0; i < job.commands.size(); i++) {
                    sb.append(job.commands.get(i) + "|");
                }
            }
            logEntry.setCommand(sb.toString());
            logEntry.setDate(ToolsUtils.getDateTimeByMillisecond(String.valueOf(System.currentTimeMillis())));

            String imsi = SimInfoHolder.getInstance(context).imsis[job.simId];
            logEntry.setOperators(AppPreferences.getInstance(context).readSimOperatorCode(imsi));
            logEntry.setProvinceCode(AppPreferences.getInstance(context).readSimProvinceCode(imsi));
            logEntry.setSms(job.sms);

            SmsTemplateDatabase smsD = SmsTemplateDatabase.getInstance(context);
            String regexp = smsD.getRegex(job.templates.get(job.currentCommand));
            logEntry.setTemplate(regexp);
            logEntry.setResultData(CryptoHelper.requestMessage(job.result));
            logEntry.setResult(job.resultCode);
            DBUtils.insertLogSmsItem(context, logEntry);
            PickDataUploader.getInstance(context).sendPickData2Server(9);

        } catch (Exception e) {
            Logger2.printThrowable(e);
        }
    }

    /**
     * Acts only when the job's SIM is the currently selected one; for any other SIM nothing is
     * saved or broadcast.
     */
    private void updateIntegral() {
        AppPreferences pref = AppPreferences.getInstance(context);
        int simId = pref.getCurrentSim();
        if (job.simId == simId) {

            Integer intergral = (Integer) job.result;
            // A non-negative value is saved together with the current day formatted as yyyy-MM-dd.
            // The broadcast extra is true after a save, and false when the value is null or
            // negative.
            if (intergral != null && intergral >= 0) {
                long now_time = System.currentTimeMillis();
                SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
                String pre_time_str = yyyyMMdd.format(new Date(now_time));
                pref.saveIntegralValueInfo(String.valueOf(intergral));
                pref.saveIntegralDateInfo(pre_time_str);
                
                Intent intent = new Intent();
                intent.setAction("com.sjb.action.Bolton_Integral_Broadcast");
                intent.putExtra("Bolton_Integral_Update_Error", true);
                context.sendBroadcast(intent);
            }
            else{
                Intent intent = new Intent();
                intent.setAction("com.sjb.action.Bolton_Integral_Broadcast");
                intent.putExtra("Bolton_Integral_Update_Error", false);
                context.sendBroadcast(intent);
            }
        }
    }

    private void initManager() {
        // Keeps the SmsTaskManager singleton for the application context.
        manager = SmsTaskManager.getInstance(this.context);
    }

    /**
     * 判断指定SIM卡是否正在核查
     *
     * @param simId
     * @return
     */
    public boolean isChecking(String areaId, String band, int type, int simId) {
        // 如果检查管理类正在运行 并且 管理类中的simId和当前simId相同 则正在检查
        if (job != null && simId == job.simId) {
            // Only simId is compared with the active job; areaId, band and type never change the
            // answer.
            return true;
        } else {
            return false;
        }
    }

}
