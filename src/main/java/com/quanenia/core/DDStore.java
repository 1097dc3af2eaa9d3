/*
 * Implements in-app purchasing against the Play Store billing service (API version 3) and passes
 * the results to native code through the native methods. setup binds the billing service and
 * creates the single instance, setupProducts registers the product ids and starts a one-time price
 * fetch, and buy or restore starts a purchase. Results arrive in onActivityResult or come from the
 * owned-purchases list. They are parked as TransientPurchase entries keyed by product index until
 * CompleteValidPurchase consumes or accepts them and raises static flags. update polls those flags
 * and reports unlocks to native code. Purchase counts persist in SharedPreferences slots, and
 * receipts can be posted, encrypted, to a server.
 */
package com.quanenia.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.SparseArray;

import com.android.vending.billing.IInAppBillingService;
import com.quanenia.core.util.DDCrypt;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;

public class DDStore {
	
	/**
	 * Holds one purchase's billing data between the purchase result and its completion. Entries
	 * live in m_transientPurchases under the product's index in m_products, and restore marks
	 * purchases re-delivered by restore().
	 */
	class TransientPurchase
	{
		String token;
		String ID;
		String payload;
		String orderId;
		boolean restore;
	}

	/**
	 * The constructor values are the billing API's numeric response codes, and buy() compares the
	 * RESPONSE_CODE from getBuyIntent against the value field.
	 */
	public enum RESPONSE_CODES {
		BILLING_RESPONSE_RESULT_OK(0),
		BILLING_RESPONSE_RESULT_USER_CANCELED(1),
		BILLING_RESPONSE_RESULT_THIS_ONES_UNDOCUMENTED_OR_NOT_USED(2),
		BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE(3),
		BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4),
		BILLING_RESPONSE_RESULT_DEVELOPER_ERROR(5),
		BILLING_RESPONSE_RESULT_ERROR(6),
		BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED(7),
		BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED(8);
	    private int value;               

	    private RESPONSE_CODES(int value) {
	        this.value = value;
	    }
	};
	
	
	/**
	 * Number of SharedPreferences slot pairs (transaction id and product id) that can record
	 * purchases.
	 */
	protected final static int TRANSACTION_COUNT_MAX = 32;
	/**
	 * Default returned for slot keys that are missing, so an unused slot reads as this text and
	 * not as null.
	 */
	protected final static String PREFERENCES_NONE = "_NONE";
	
	// DDS codes
	protected final static int DDS_SM_DONE						=  0;
	protected final static int DDS_SM_CONNECTING				=  1;
	protected final static int DDS_SM_FAIL_NOT_REACHABLE		= -1;
	protected final static int DDS_SM_FAIL_TIME_OUT				= -2;
	protected final static int DDS_SM_FAIL_NOT_AUTHORISED		= -3;

	/**
	 * Sent as the sid field of every receipt.
	 */
	protected final static int ANDROID_SYSTEM_ID = 2;
	
	protected static int m_gameId; 
	protected static String m_duBerry;
	protected static String[] m_products;
	protected static URL m_receiptUrl;
	protected static URL m_restoreUrl;
	protected static URL m_keyUrl;
	protected static Activity m_activity;
	protected static Handler m_handler;
	protected static SharedPreferences m_preferences;
	
	/**
	 * Index into m_products of the purchase waiting for update() to report, or -1 when there is
	 * none.
	 */
	protected static int m_productBoughtId = -1;
	protected static boolean m_purchaseComplete = false;
	
	protected static boolean m_restore = false;
	
	/**
	 * Per-product purchase counts, parallel to m_products, rebuilt from the preference slots by
	 * transactionsLoadAll.
	 */
	protected static int m_productQuantities[];

	protected static DDCrypt m_crypt;
	
	protected static String m_deviceID = "";


	public static DDStore m_instance = null;	

	/**
	 * Unbinds the billing service connection made in setup, if one was made.
	 */
	@Override
	protected void finalize() 
	{
		if (m_serviceConnection != null)
		{
			m_activity.unbindService(m_serviceConnection);
		}
	}

	/**
	 * Both parameters are unused. setup stores the activity and handler in the static fields
	 * before constructing the instance.
	 */
	public DDStore(Activity activity, Handler handler)
	{
		nativeInit();
		m_transientPurchases = new SparseArray<TransientPurchase>();

		
	}
	
	// Append a key=value pair to the request data
	protected static void addProperty(StringBuffer data, String key, int value)
	{
		data.append(key).append('=').append(value).append('&');
	}

	protected static void addProperty(StringBuffer data, String key, long value)
	{
		data.append(key).append('=').append(value).append('&');
	}

	protected static void addProperty(StringBuffer data, String key, String value)
	{
		data.append(key).append('=').append(value).append('&');
	}

	/**
	 * Keeps only the text after the last dot, so "com.game.coins_100" becomes "coins_100". A name
	 * with no dot is unchanged, because lastIndexOf gives -1 and the substring starts at 0.
	 */
	protected static String namespaceFix(String fullString)
	{
		return fullString.substring(fullString.lastIndexOf('.') + 1);
	}

	/**
	 * Converts the input to hex, runs it through the shared DDCrypt instance and converts the
	 * result to hex again. Empty input returns "" without touching m_crypt, which is also the path
	 * getKey takes when postData fails and returns "".
	 */
	protected static String decrypt(String a_string)
	{
		String decoded;
		
		if(a_string.equals(""))
			return "";
		
		// Convert data to hex
		String hexChars = DDCrypt.stringToHex(a_string);
		StringBuffer data = new StringBuffer();
		data.append(hexChars);
		m_crypt.crypt(data);

		decoded = DDCrypt.stringToHex(data.toString());
		
		// Results shorter than 8 characters become empty, and otherwise the first 8 characters are
		// dropped.
		if(decoded.length() < 8)
		{
			decoded = "";
		}
		else
		{
			decoded = decoded.substring(8);
		}
		
		return decoded;
	}

	/**
	 * Modifies the caller's buffer in place. It first gets 8 random letters in front of it, and
	 * then the whole buffer is run through m_crypt, so setup must have created m_crypt before this
	 * is called.
	 */
	protected static String encrypt(StringBuffer data)
	{
		// Randomise new data
		insertRandom(data, 0, 8);
		
		// Encrypt
		m_crypt.crypt(data);

		// Create new string for function
		String returnString = data.toString();
		
		return returnString;
	}

	protected static void insertRandom(StringBuffer buffer, int position, int size)
	{
		Random random = new Random();

		for(int i = 0; i < size; i++)
		{
			// Each insert goes at the same position, pushing earlier ones right.
			// Math.abs(nextInt()) % 26 + 'A' maps each draw to 'A'..'Z', so a draw of 27 gives 27
			// % 26 = 1, which is 'B'.
			buffer.insert(position, (char)(Math.abs(random.nextInt()) % ('Z' - 'A' + 1) + 'A'));
		}
	}

	/**
	 * Each slot i is stored under two keys, this one for the transaction id and
	 * transactionProductIdName(i) for the product id.
	 */
	protected static String transactionIdName(int a_transaction)
	{
		return "DDStore.Transaction.Id."+a_transaction;
	}
	protected static String transactionProductIdName(int a_transaction)
	{
		return "DDStore.Transaction.ProductId."+a_transaction;
	}

	/**
	 * Runs two passes over the 32 slots. The first pass, with a_retry false, only rewrites a slot
	 * already holding this transaction id, so a repeated transaction does not take a second slot.
	 * When none matches, the recursive call with a_retry true takes the first slot that matches or
	 * is still unused.
	 */
	protected static void transactionSave(String a_id, String a_transactionId, boolean a_retry)
	{
		boolean saved = false;
		for(int i = 0; i < TRANSACTION_COUNT_MAX; i++)
		{
			String transactionId = transactionIdName(i);
			String transactionSaved = m_preferences.getString(transactionId, PREFERENCES_NONE);

			// When all 32 slots are used by other transactions, neither pass writes, and the
			// recursive call does not recurse again because a_retry is true.
			if(transactionSaved.equals(a_transactionId) || (a_retry && transactionSaved.equals(PREFERENCES_NONE)))
			{
				String transactionProductId = transactionProductIdName(i);

				// Save in preferences
				SharedPreferences.Editor editor = m_preferences.edit();
				editor.putString(transactionId, a_transactionId);
				editor.putString(transactionProductId, a_id);
				editor.commit();
				saved = true;
				break;
			}
		}

		if(!saved && !a_retry)
		{
			transactionSave(a_id, a_transactionId, true);
		}

		// Refreshes the counts after every save, including when nothing was written. The refresh
		// reads m_products, so setupProducts must have run first.
		transactionsLoadAll();
	}

	/**
	 * Allocates a new zeroed count array for each call and scans the slots in order.
	 */
	protected static void transactionsLoadAll()
	{
		m_productQuantities = new int[m_products.length];

		for(int i = 0; i < TRANSACTION_COUNT_MAX; i++)
		{
			String transactionProductId = transactionProductIdName(i);
			String id = m_preferences.getString(transactionProductId, PREFERENCES_NONE);

			// Stops at the first unused slot, so a recorded slot after a gap is not counted.
			// transactionSave fills slots from the lowest free index.
			if(id.equals(PREFERENCES_NONE))
			{
				break;
			}
			else
			{
				// A product id appearing twice in m_products increments both entries.
				for(int j=0; j < m_products.length; j++)
				{
					if(m_products[j].equals(id))
					{
						m_productQuantities[j]++;
					}
				}
			}
		}
	}

	/**
	 * Builds a "key=value&" body in which every pair, including the last, ends in '&'. For
	 * example, num and gid give "num=1&gid=7&".
	 */
	protected void sendReceipt(String a_productId, String a_transactionId)
	{
		StringBuffer data = new StringBuffer();

		addProperty(data, "time", System.nanoTime());
		addProperty(data, "sid", ANDROID_SYSTEM_ID);		// Android is system id 2
		addProperty(data, "did", m_deviceID);							// Device id
		addProperty(data, "num", 1);
		addProperty(data, "gid", m_gameId);
		addProperty(data, "pid", a_productId);
		addProperty(data, "tid", a_transactionId);

		// The body is encrypted in place and posted as form field s, and the server's reply is
		// discarded. This is a network call made on the calling thread.
		postData(m_receiptUrl, "s="+encrypt(data));
	}

	/**
	 * Returns 0 before setupProducts has loaded counts and for indexes past the end of the array.
	 */
	protected int productQuantity(int a_product)
	{
		if( (m_productQuantities == null) || (m_productQuantities.length <= a_product))
			return 0;
				
		return m_productQuantities [a_product];		
	}

	/**
	 * Polled from outside. It hands a completed purchase to native code once and then clears the
	 * flags, so each completion is reported a single time. nativeItemUnlocked comes before
	 * nativeProcessComplete, and the process-complete call is made even when m_productBoughtId is
	 * -1.
	 */
	public static void update()
	{
		if(m_instance != null)
		{
			if(m_purchaseComplete == true)
			{
				if(m_productBoughtId > -1)
				{
					m_instance.nativeItemUnlocked(m_productBoughtId, 1, m_restore);
					m_productBoughtId = -1;
				}
				m_instance.nativeProcessComplete();
				m_purchaseComplete = false;
			}
		}
	}

	public static void setDeviceID(String m_deviceID) {
		DDStore.m_deviceID = m_deviceID;
	}

	/**
	 * Returns the shared instance. Only the first call stores the activity and handler, creates
	 * the crypt and preferences, and binds the billing service. Later calls only repeat
	 * nativeInit.
	 */
	public static DDStore setup(Activity activity, Handler handler)
	{
		
		if(m_instance != null)
		{
			m_instance.nativeInit();
		}
		else
		{
		m_activity = activity;
		m_handler = handler;
		m_instance = new DDStore(m_activity, m_handler);

		m_crypt = DDCrypt.setup();
		
		// Load preferences
		m_preferences = m_activity.getPreferences(Activity.MODE_PRIVATE);

				// Reports DDS_SM_DONE to native code straight away, before the service connection
				// exists.
				m_instance.onBillingSupported(true);  
				// The connection callbacks set or clear m_v3BillingService. The price task spins
				// until that field is non-null, and buy and restore call through it directly.
				m_serviceConnection = new ServiceConnection() 
				{ 

					@Override 
					public void onServiceDisconnected(ComponentName name) 
					{ 
						m_v3BillingService = null; 
					} 

					@Override 
					public void onServiceConnected(ComponentName name, IBinder service1) 
					{ 
						m_v3BillingService = IInAppBillingService.Stub.asInterface(service1); 
						if((m_priceTaskHasExecuted == false) && (m_products != null) && (m_products[0] != null))
						{
							if((m_productPrices != null) && (m_productPrices[0] == null))
							{
							}
						}
					} 

				};

				// Binding is asynchronous, so m_v3BillingService stays null until
				// onServiceConnected runs on the main thread.
				Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND"); 
				serviceIntent.setPackage("com.android.vending"); 
				m_activity.bindService(serviceIntent, m_serviceConnection, Activity.BIND_AUTO_CREATE);
				

		}
		
		return m_instance;
	}

	protected native void nativeInit();
	protected native void nativeDoValidatePurchase(String productID, String payload, String token, int productIndex, String orderId);
	protected native void nativeStatusUpdate(int status);
	protected native void nativeProcessComplete();
	protected native void nativeItemUnlocked(int id, int betaKey, boolean restore);
	protected native void nativeError(int type);
	protected native void nativeRestored();
	protected static ServiceConnection m_serviceConnection;
	protected static IInAppBillingService m_v3BillingService;
	protected static boolean m_priceTaskHasExecuted = false;
	
	static final String base64EncodedPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDD/qxMma681zSRtY4HF+6IE8M1GzxBHN5yO9BJEQ+YqNMjAtZUdC6tRxGT8Y33ErgeDt49OgwcCXajISjLzq5GTRGKGShMJnE8Upc29N2SVReckVGJFAPvrT6OyXu6Rvk4KGkmubQxeW7Cp/9Hv0CQeNlK2O/uhgE2y5z8AtdkOwIDAQAB";
	/**
	 * Random text from generatePayload passed to getBuyIntent. onActivityResult accepts a result
	 * only when its developerPayload equals this.
	 */
	private String m_pendingPayload =null;
	/**
	 * Product index of the purchase in progress. It keys the m_transientPurchases entry and is set
	 * to -1 after a successful completion.
	 */
	private int m_pendingProductIndex = 0;
	private SparseArray<TransientPurchase> m_transientPurchases = null;
	protected static String[] m_productPrices;
	
	/**
	 * Completes the purchase stored under the given index. The entry's product id must equal
	 * m_products at that index, or the call reports an error and leaves the entry in place.
	 */
	public void CompleteValidPurchase(int productBoughtId)
	{
		TransientPurchase trans = m_transientPurchases.get(productBoughtId);
		IInAppBillingService billingService = (IInAppBillingService)m_v3BillingService;
		int consumeResult = 0;
		try
		{
			// Indexes m_products before the null check on trans is used, and an out-of-range index
			// lands in the catch as the same error.
			if ((trans != null) && (trans.ID.equals(m_products[productBoughtId])))
			{
				// Consumable products are consumed before being unlocked
				if (
					(m_products[productBoughtId].contains("tokens")) ||
					(m_products[productBoughtId].contains("coins")) ||
					(m_products[productBoughtId].contains("credits")) ||
					(m_products[productBoughtId].contains("positions")) ||
					(m_products[productBoughtId].contains("paid")) ||
					(m_products[productBoughtId].contains("ace")) ||
					(m_products[productBoughtId].contains("inttrain"))
				)
				{
					// Consumes the purchase when the product id contains any of the listed
					// substrings, so "gold_coins" is consumed and can be bought again. Other
					// products are never consumed and stay owned.
					consumeResult = billingService.consumePurchase(3, m_activity.getPackageName(), trans.token);
				}
	
				// Non-consumed products keep consumeResult at 0, which is the OK code, so they
				// pass straight through.
				if (consumeResult == 0)
				{
				 
					// The flags are set here but acted on later, when update() next runs.
					m_transientPurchases.remove(productBoughtId);														
					m_pendingProductIndex = -1;
					m_productBoughtId = productBoughtId;																							
					m_purchaseComplete = true;
					m_restore = trans.restore;					
				}
				else
				{
					nativeError(0xAAAAAAAA);			
				}
			}
			else
			{
				nativeError(0xAAAAAAAA);			
			}
		}
		catch (Exception e)
		{
			nativeError(0xAAAAAAAA);			
		}
	}


	/**
	 * A single static task, and AsyncTask allows only one execute per instance, so
	 * m_priceTaskHasExecuted also keeps it to one run. It writes into m_productPrices, which
	 * setupProducts must allocate with one slot per product before starting it.
	 */
	protected static final AsyncTask<Void, Void, Void> m_priceTask = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params)
		{//Fetch prices from Google
			if(m_priceTaskHasExecuted == false)
			{
				m_priceTaskHasExecuted = true;
				int i;
	
				for(i = 0; i < m_products.length; i++)
				{
					// Fills every slot with "..." first, so products the store does not return
					// keep the same placeholder that getPrice uses.
					m_productPrices[i] = "...";
				}

				// Waits, polling every 10 ms on the background thread, for the service connection
				// made in setup to deliver the billing interface.
				while(m_v3BillingService == null)
				{
					try
					{
						Thread.sleep(10);
					}//Block until m_v3BillingService gets a value
					 catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				ArrayList<String> skuList = new ArrayList<String> (Arrays.asList(m_products));

				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skuList);

				Bundle skuDetails = null;
				try
				{
					skuDetails = m_v3BillingService.getSkuDetails(3, m_activity.getPackageName(), "inapp", query);

					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == 0)
					{
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

						// Matches each returned productId against every product and stores the
						// formatted price text from the store. An entry that fails to parse is
						// skipped, and a failed remote call leaves every price as "...".
						for (String thisResponse : responseList)
						{
							try
							{
								JSONObject object = new JSONObject(thisResponse);
								String sku = object.getString("productId");
								String price = object.getString("price");
								for (i = 0; i < m_products.length; i++)
								{
									if(m_products[i].equals(sku))
									{
										m_productPrices[i] = price;
									}
								}
								
							}
							catch (Exception e)
							{
								//Skip
							}
					
						}
					}
				}
				catch (RemoteException e)
				{
					//No prices
				}
			}

			return null;
		}
				
	};
	
	/**
	 * Returns "..." while no price is known, before setupProducts or before the fetch finishes.
	 */
	public String getPrice(int prod)
	{
		
		if ((m_productPrices != null) && (prod < m_productPrices.length) && (m_productPrices[prod] != null))
		{
			return m_productPrices[prod];
		}
		else
		{
			return "...";
		}
	}
	
	/**
	 * Starts a purchase for product index prod. A purchase-flow result arrives later in
	 * onActivityResult under request code 1001. An already-owned product is instead taken from the
	 * owned list and completed at once.
	 */
	public void buy(int prod)
	{
		String purchType = "inapp:" + m_activity.getPackageName() + ":android.test.purchased";

		IInAppBillingService billingService = (IInAppBillingService)m_v3BillingService;					
		try
		{
			// A fresh payload for each attempt replaces the previous one, so only the result of
			// the latest buy() can match in onActivityResult.
			m_pendingPayload = generatePayload();
			m_pendingProductIndex = prod;
			Bundle buyIntentBundle = billingService.getBuyIntent(3, m_activity.getPackageName(), 
					m_products[m_pendingProductIndex], "inapp", m_pendingPayload);
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE", -1);
			// On OK the store's purchase screen is launched for a result, and nothing more happens
			// here.
			if (responseCode == RESPONSE_CODES.BILLING_RESPONSE_RESULT_OK.value)
			{
				PendingIntent pIntent = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
				m_activity.startIntentSenderForResult(pIntent.getIntentSender(), 1001, new Intent(), 
						Integer.valueOf(0), Integer.valueOf(0),Integer.valueOf(0));
			}
			else if (responseCode == RESPONSE_CODES.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED.value)
			{
				//Steal the consume from a restore
				Bundle ownedItems = billingService.getPurchases(3, m_activity.getPackageName(), "inapp", null);
	
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0)
				{
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList =  ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList =  ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					
					// Handles only the first owned entry whose SKU equals the requested product.
					// It builds the same TransientPurchase as onActivityResult, but without the
					// payload check, because this payload was set by an earlier purchase.
					for (int i = 0; i < ownedSkus.size(); ++i)
					{
						if (ownedSkus.get(i).equals(m_products[m_pendingProductIndex]))
						{
							String purchaseData = purchaseDataList.get(i);
							JSONObject object = new JSONObject(purchaseData);
							String purchaseToken = object.getString("purchaseToken"); //Token used for consuming purchases
							String developerPayload = object.getString("developerPayload");
							String productID = object.getString("productId");
							String orderID = object.getString("orderId");
							boolean signedByFlexion = object.optBoolean("signedByFlexion"); //Flexion-signed purchases are verified locally instead of by the native validation
							if(signedByFlexion)
							{
								if (!validateFlexionSignature(purchaseData, signatureList.get(i)))
								{
									nativeError(-1);
									break;
								}
							}
							
							TransientPurchase trans = new TransientPurchase();
							trans.ID = productID;
							trans.token = purchaseToken; //Save the token for consuming purchases
							trans.payload = developerPayload;
							trans.orderId = orderID;
							
							// The entry is stored under the requested index, and restore stays
							// false, so update() reports it as a fresh purchase.
							m_pendingProductIndex = prod; 
							m_transientPurchases.put(m_pendingProductIndex, trans);															
							if(signedByFlexion)
							{
								CompleteValidPurchase(m_pendingProductIndex);
							}
							else
							{
								nativeDoValidatePurchase(productID, developerPayload, purchaseToken, m_pendingProductIndex, orderID);
							}
							
							// Pushes i past the end to leave the loop after the first match.
							i = ownedSkus.size() +1;
						}
					}					
				}
				
			}
			else
			{
				// Any other response code, including user cancel and billing unavailable, is
				// reported to native code as -1.
				nativeError(-1);
				System.out.print("Purchase failure, response code = ");
				System.out.println(responseCode);
			}
	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			nativeError(-1);
		}
		
	}
	
	/**
	 * Builds 64 characters with nextInt(42) + 48, giving codes 48 to 89. A draw of 0 gives '0' and
	 * a draw of 41 gives 'Y', and the range includes the punctuation between '9' and 'A'.
	 */
	private static String generatePayload()
	{
	    String text = "";
	    SecureRandom r = new SecureRandom();

	    for (int i =0; i < 64; i++)
	    {
	      char c = (char)(r.nextInt((int)(9 + 33)) + 48);
	      text = text + c;
	    }
	    return text;
	}
	
	  /**
	   * Maps the billing check to a DDS status code for native code. setup always passes true.
	   */
	  public void onBillingSupported(boolean supported) 
	  {
		  if(supported)
			  { nativeStatusUpdate(DDStore.DDS_SM_DONE);
			  }
		  else
			  nativeStatusUpdate(DDStore.DDS_SM_FAIL_NOT_AUTHORISED);
	  }	
	
	  /**
	   * Only prints the product id when the index is in range. No purchase is started.
	   */
	  public void buyV2(int productIndex)
	  {
		if( (m_products != null) && (m_products.length > productIndex) && (m_products[productIndex] != null) )
		{
			System.out.println(m_products[productIndex]);
		}
	  }

  	/**
  	 * Must be forwarded the activity's results. Only code 1001, the request code buy() launches
  	 * with, is handled here.
  	 */
  	public void onActivityResult(int requestCode, int resultCode, Intent responseIntent)
  	{
		  
  		if (requestCode == 1001)
  		{           
  			if (resultCode == Activity.RESULT_OK)
  			{       
  				String purchaseData = responseIntent.getStringExtra("INAPP_PURCHASE_DATA");
  				
  					try
					{
  						JSONObject object = new JSONObject(purchaseData);
  						String developerPayload = object.optString("developerPayload");
  						// A missing developerPayload reads as "" through optString, which does not
  						// equal a generated payload, so it is reported as an error.
  						if (developerPayload.equals(m_pendingPayload))
  						{
  							String purchaseToken = object.getString("purchaseToken"); //Token used for consuming purchases
  							String productID = object.getString("productId");
  							String orderID =object.getString("orderId");
  							boolean signedByFlexion = object.optBoolean("signedByFlexion"); //Flexion-signed purchases are verified locally instead of by the native validation
  							if (signedByFlexion)
  							{
								String purchaseSignature = responseIntent.getStringExtra("INAPP_DATA_SIGNATURE");
								if (!validateFlexionSignature(purchaseData, purchaseSignature))
								{
									nativeError(-1);
									return;
								}
  							}
  							
  							TransientPurchase trans = new TransientPurchase();
  							trans.ID = productID;
  							trans.token = purchaseToken; //Save the token for consuming purchases
  							trans.payload = developerPayload;
  							trans.orderId = orderID;
  							trans.restore = false;
  							
  							// Keep the id and look it up on return  
  							
  							m_transientPurchases.put(m_pendingProductIndex, trans);															
  							// Purchases carrying the signedByFlexion flag are checked here against
  							// the embedded key and finished at once. Others go to native
  							// validation together with the index under which the entry was stored.
  							if(signedByFlexion)
  							{
  								CompleteValidPurchase(m_pendingProductIndex);
  							}
  							else
  							{
  								nativeDoValidatePurchase(productID, developerPayload, purchaseToken, m_pendingProductIndex, orderID);
  							}							
  						}
  						else
  							nativeError(-1);
					}
					catch (Exception e)
					{
						nativeError(-1);
					}

  			}
  			else
  				nativeError(-1);						
  			
  		}  		
  	}

 
	  /**
	   * Returns true only when the signature verifies. Key decoding errors, bad Base64 and a null
	   * signature all come out as false through the catch.
	   */
	  private boolean validateFlexionSignature(String json, String signature)
	  {
		  PublicKey publicKey;
		  try
		  {
			  // The embedded Base64 text is an X.509 RSA public key. Signatures are checked as
			  // SHA1withRSA over the purchase JSON bytes in the platform default charset.
			  byte[] keyBytes = Base64.decode(base64EncodedPublicKey, 0);
			  X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			  KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			  publicKey = keyFactory.generatePublic(keySpec);

			  Signature sig = Signature.getInstance("SHA1withRSA");
			  sig.initVerify(publicKey);
			  sig.update(json.getBytes());
			  if (!sig.verify(Base64.decode(signature, 0))) //If the signature is not verified, then verify returns false, signature verified returns true
			  {
				  return false;
			  }

			}
			catch (Exception e)
			{
				System.out.println(""+e);
				return false;
			}

			return true;
	  }
	   
	/**
	 * Handles one owned product per call. When interAds is true it looks for products containing
	 * "interbadge", and when false for ones containing "badge" but not "interbadge". For example,
	 * "gold_badge" matches only with false, and "interbadge_x" only with true.
	 */
	protected void restore(boolean interAds) 
	{
		// Re-delivers owned badge purchases through the validation flow
		String purchType = "inapp:" + m_activity.getPackageName() + ":android.test.purchased";

		
		IInAppBillingService billingService = (IInAppBillingService)m_v3BillingService;					
		try
		{
			Bundle ownedItems = billingService.getPurchases(3, m_activity.getPackageName(), "inapp", null);

			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0)
			{
				ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> purchaseDataList =
						ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList =
						ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				//Only the first matching purchase is handled
				for (int i = 0; i < ownedSkus.size(); ++i)
				{
					for (int j = 0; j < m_products.length; ++j)
					{
						if ((ownedSkus.get(i).equals(m_products[j])) && 
							(((interAds) && (m_products[j].contains("interbadge"))) ||
								(!interAds) && (m_products[j].contains("badge")) && 
								(!m_products[j].contains("interbadge"))))
						{
							String purchaseData = purchaseDataList.get(i);
							JSONObject object = new JSONObject(purchaseData);
							String purchaseToken = object.getString("purchaseToken");//Token used for consuming purchases
							String developerPayload = object.getString("developerPayload");
							String productID = object.getString("productId");
							String orderID = object.getString("orderId");
							boolean signedByFlexion = object.optBoolean("signedByFlexion"); //Flexion-signed purchases are verified locally instead of by the native validation
							if(signedByFlexion)
							{
								if (!validateFlexionSignature(purchaseData, signatureList.get(i)))
								{
									nativeError(-1);
									return;
								}
							}
							
							TransientPurchase trans = new TransientPurchase();
							trans.ID = productID;
							trans.token = purchaseToken; //Save the token for consuming purchases
							trans.payload = developerPayload;
							trans.orderId = orderID;
							trans.restore = true;

							// The entry is keyed by the matching product's index j, and restore is
							// true, so update() reports it through nativeItemUnlocked's restore
							// flag.
							m_pendingProductIndex = j; 
							m_transientPurchases.put(m_pendingProductIndex, trans);															
							if (signedByFlexion)
							{
								CompleteValidPurchase(m_pendingProductIndex);
							}
							else
							{
								nativeDoValidatePurchase(productID, developerPayload, purchaseToken, m_pendingProductIndex, orderID);
							}
							
							// Leaves both loops once one purchase has been started.
							i = ownedSkus.size() +1;
							break;
						}
					}
				}

				// Only an empty owned list raises this error. Owned items that match no badge
				// product end the call with no report.
				if (ownedSkus.size() <= 0)
				{
					nativeError(0x22222222);
				}
			}

		}
		catch (Exception e)
		{
			nativeError(-1);
			System.out.print("Restore failure, exception");
			System.out.println(e.getLocalizedMessage());
		}
	}
	
	// This is best to be called from a thread
	protected String postData(URL a_url, String a_data)
	{
		// Returns "" on any exception, because s is only assigned after the whole read succeeds.
		String s = "";
		HttpURLConnection urlConnection = null; 
		try
		{
			// Open the connection
			urlConnection = (HttpURLConnection) a_url.openConnection();
			
			// A null body means a GET, and otherwise the text is POSTed with an explicit
			// Content-Length.
			if(a_data != null)
			{			
				// Notify that we intend to post data to the webpage
				byte[] data = a_data.getBytes();
				urlConnection.setDoOutput(true); 
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Length", ""+data.length);
				OutputStream out = urlConnection.getOutputStream();
				out.write(data);

				// Write it out
				out.flush(); 			
			}
			else
			{
				urlConnection.setRequestMethod("GET");
			}

			// Get the response code
			urlConnection.getResponseCode();

			// Get data
			byte[] buffer = new byte[10240];
			int totalBytesRead = 0;
			int bytesRead = 0;
			InputStream in = urlConnection.getInputStream();

			// Get chunk of data at a time
			do
			{
				// Keeps at most 10240 bytes. Once the buffer is full, the requested length is 0,
				// read returns 0 and the loop ends, so a longer reply is cut short.
				bytesRead = in.read(buffer, totalBytesRead, 10240 - totalBytesRead);
				if(bytesRead > -1)
				{
					totalBytesRead+=bytesRead;
				}
			}
			while(bytesRead > 0);

			// close stream
			in.close();

			// Copy read data and use it
			byte[] copy = new byte[totalBytesRead];
			// Trims the buffer to the bytes read before decoding with the platform default
			// charset.
			System.arraycopy(buffer, 0, copy, 0, totalBytesRead); 
			s = new String(copy);
		}

		catch(Exception e)
		{
			System.out.println(e);
		}

		finally
		{
			if (urlConnection != null) urlConnection.disconnect();
		}

		return s;
	}

	/**
	 * Fetches over GET from m_keyUrl and returns the decrypted text. It needs setup and
	 * setupProducts to have run, and a failed fetch gives "".
	 */
	public static String getKey()
	{
		String data = m_instance.postData(m_keyUrl, null);
		return decrypt(data);
	}

	/**
	 * Must run after setup, because the counts read m_preferences and the price task uses the
	 * billing connection. The caller's array is modified in place, and it becomes m_products.
	 */
	public void setupProducts(int gameId, String[] products, String a_receiptUrl, String a_restoreUrl)
	{
		// Product ids are reduced to their text after the last dot before every comparison with
		// store SKUs.
		for( int i = 0; i < products.length; i++)
		{
			products[i] = namespaceFix(products[i]);
		}
		
		m_products = products;
		m_gameId = gameId;
		
		// Prefix the host with the http scheme
		String receiptUrl = a_receiptUrl.replace("purchases.example", "http://purchases.example");
		// Every occurrence of the host text gets the http scheme put in front. When a URL is
		// malformed, the URL fields keep their earlier values, which are null on the first call.
		String restoreUrl = a_restoreUrl.replace("purchases.example", "http://purchases.example");

		try
		{
			m_receiptUrl = new URL(receiptUrl);
			m_restoreUrl = new URL(restoreUrl);
			m_keyUrl = new URL("http://purchases.example/purchasetrack/getAID.php");
		}
		catch(MalformedURLException e)
		{
			// Just won't send back the receipt
		}
		
		//  Load amount of products
		transactionsLoadAll();
		 // Allocated fresh with every slot null, so the inner check below always passes and only
		 // m_priceTaskHasExecuted decides whether the fetch starts.
		 m_productPrices = new String[products.length];
		if((m_priceTaskHasExecuted == false) && (m_products != null) && (m_products[0] != null))
		{
			if((m_productPrices == null) || (m_productPrices[0] == null))
			{
				m_priceTask.execute();
			}
		}
	}

	/**
	 * True when any product has at least one recorded purchase, and false before counts are
	 * loaded.
	 */
	public boolean anythingBought()
	{
		// If no transactions, then simply return false
		if( (m_productQuantities == null) || (m_productQuantities.length == 0))
			return false;

		boolean bought = false;
		for(int i = 0; i < m_productQuantities.length; i++)
		{
			if (m_productQuantities[i] > 0)
				bought = true;
		}

		return bought;
	}

	public class ProductTransaction
	{
		public String m_transactionId;
		public String m_productId;
		public int m_amount;
	};
}
