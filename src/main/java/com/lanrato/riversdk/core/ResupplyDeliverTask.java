/*
 * Delivery variant of the resupply task that retries its request within execute instead of through
 * the needRetry flag, which its constructor clears. Each execute call sends up to three requests,
 * tagging each with its attempt number in the retry parameter. Equality and hashing rest on the
 * tag alone.
 */
package com.lanrato.riversdk.core;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.ResupplyInfo;
import com.lanrato.riversdk.core.ResupplyResult;

import java.util.Objects;

/**
 * 补发任务
 */
public class ResupplyDeliverTask extends ResupplyTask{
    private final static int MAX_RETRY = 3;
    private int retryTime = 1;

    public ResupplyDeliverTask(String tag, ResupplyInfo resupplyInfo) {
        super(tag, resupplyInfo);
        super.disableRetry();
    }


    @Override
    public ResupplyResult execute(PurchaseHandler action) {
        // retryTime starts at 1 and is never reset, so attempts send retry=1, 2 and 3. After three
        // failures the failing result is returned, and a later call on the same task makes only
        // one more attempt, with retry=3.
        addParam("retry", String.valueOf(retryTime));
        ResupplyResult result = super.execute(action);
        if(result.isSuccess()){
            return result;
        } else{
            if(retryTime == MAX_RETRY){
                return result;
            }else{
                retryTime ++;
                return execute(action);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ResupplyDeliverTask)){
            return super.equals(obj);
        }

        ResupplyTask task = (ResupplyTask)obj;
        // A delivery task equals another task only when its own tag is non-empty and matches; a
        // non-delivery argument goes to the base equals, which also compares tags.
        return StringUtils.isNotEmpty(this.tag) && this.tag.equals(task.tag);
    }

    @Override
    public int hashCode() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return Objects.hash(tag);
        }else {
            return tag.hashCode();
        }
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
                "retryTime=" + retryTime +
                ", tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }
}
