/*
 * Registers the device's Firebase token with Amazon SNS on a background thread and matches topic
 * subscriptions to the app's notification setting and language. checkSubscription starts the
 * Subscribe task. The task gets Cognito credentials, creates a platform endpoint for the token,
 * and then subscribes it to the current language's topic and removes it from the other one. When
 * notifications are off, it removes the endpoint from both topics. The RETRY_SUBSCRIPTION
 * preference is cleared at the start and set to true only after every SNS call succeeds, so any
 * failure leaves it false.
 */
package org.telsania.danieltigerforparents.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeResult;
import com.google.firebase.iid.FirebaseInstanceId;

import org.telsania.danieltigerforparents.DanielTigerApplication;
import org.telsania.danieltigerforparents.R;

public class AWSHelpers {

    public static void checkSubscription(){
        // The argument 1 is passed along to doInBackground, which ignores its params.
        new Subscribe().execute(1);
    }


    public static class Subscribe extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            try {
                Context context = DanielTigerApplication.getAppContext();
                SharedPreferences preferences = context.getSharedPreferences(DanielTigerApplication.APP_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes synchronously, which is acceptable because this runs off the main
                // thread; if any later step throws, false is what stays stored.
                editor.putBoolean(DanielTigerApplication.RETRY_SUBSCRIPTION, false);
                editor.commit();

                String endpoint = context.getString(R.string.aws_end_point);
                String cognito_pool_id = context.getString(R.string.aws_pool_id);
                String appArn = context.getString(R.string.aws_application_arn);
                String spanishTopicArn = context.getString(R.string.aws_prod_topic_spanish);
                String englishTopicArn = context.getString(R.string.aws_prod_topic_english);
                String token = FirebaseInstanceId.getInstance().getToken();


                // Credentials come from the configured Cognito pool in US_EAST_1, while
                // setEndpoint below points the SNS client at the endpoint string from resources.
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        DanielTigerApplication.getAppContext(), cognito_pool_id, Regions.US_EAST_1);
                AmazonSNSClient sns = new AmazonSNSClient(credentialsProvider);

                sns.setEndpoint(endpoint);

                CreatePlatformEndpointRequest r = new CreatePlatformEndpointRequest();
                r.setToken(token);
                r.setPlatformApplicationArn(appArn);

                CreatePlatformEndpointResult result = sns.createPlatformEndpoint(r);

                if(DanielTigerApplication.notificationsEnabled){
                    // Any language other than "en" is treated as Spanish.
                    if(DanielTigerApplication.getAppLang().equals("en")){
                        SubscribeResult sub = sns.subscribe(englishTopicArn, "application", result.getEndpointArn());
                        Log.w("aws", "Amazon Push reg result: " + sub);
                        // Unsubscribing needs a subscription ARN, so the code first subscribes to
                        // the other topic to get one and then immediately unsubscribes with it.
                        SubscribeResult sub1 = sns.subscribe(spanishTopicArn, "application", result.getEndpointArn());
                        sns.unsubscribe(sub1.getSubscriptionArn());
                    } else {
                        SubscribeResult sub = sns.subscribe(spanishTopicArn, "application", result.getEndpointArn());
                        Log.w("aws", "Amazon Push reg result: " + sub);

                        SubscribeResult sub1 = sns.subscribe(englishTopicArn, "application", result.getEndpointArn());
                        sns.unsubscribe(sub1.getSubscriptionArn());
                    }

                } else {
                    // Notifications off: the same subscribe-then-unsubscribe pair runs for both
                    // topics, leaving the endpoint on neither.
                    SubscribeResult sub1 = sns.subscribe(englishTopicArn, "application", result.getEndpointArn());
                    sns.unsubscribe(sub1.getSubscriptionArn());

                    SubscribeResult sub2 = sns.subscribe(spanishTopicArn, "application", result.getEndpointArn());
                    sns.unsubscribe(sub2.getSubscriptionArn());
                }

                // Reached only when every SNS call above returned without throwing.
                editor.putBoolean(DanielTigerApplication.RETRY_SUBSCRIPTION, true);
                editor.commit();


            } catch (Exception e) {
                // Network, credential and SNS errors all end here; they are logged and the task
                // still returns 0.
                Log.e("AWS", "Fail to register on sns", e);
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        /**
         * No progress is published and the result is not read, so both hooks do nothing.
         */
        @Override
        protected void onPostExecute(Integer res) {

        }

    }
}
