/*
 * Stand-in for the in-app billing AIDL interface. Only the two calls the app makes are declared.
 * Stub.asInterface returns a local implementation when the binder holds one; for any other binder
 * (or none) it returns a stand-in that always answers unpaid: no purchases, and billing
 * unavailable (response code 3) for a buy request.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
  Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

  Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

  public static abstract class Stub extends Binder implements IInAppBillingService {
    public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IInAppBillingService asInterface(IBinder obj) {
      if (obj != null) {
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IInAppBillingService)
          return (IInAppBillingService) local;
      }
      return new Unpaid(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    // Answers every call as an account that owns nothing and cannot buy.
    private static final class Unpaid implements IInAppBillingService {
      private final IBinder remote;

      Unpaid(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
      }

      @Override
      public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        // 3 is BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
        result.putInt("RESPONSE_CODE", 3);
        return result;
      }
    }
  }
}
