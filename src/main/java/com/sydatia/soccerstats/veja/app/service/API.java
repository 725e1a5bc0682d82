/*
 * Runs one HTTP request off the UI thread and hands the result to a CallBackInterface.
 * doInBackground sorts its name/value arguments into a url, a method and form parameters, then
 * sends a POST with a form body or a GET with a query string and reads the body as text.
 * onPostExecute passes the response and the body to the listener.
 */
package com.sydatia.soccerstats.veja.app.service;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.sydatia.soccerstats.veja.app.listener.CallBackInterface;

import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class API extends AsyncTask<BasicNameValuePair, Integer, HttpResponse> {
	AndroidHttpClient httpClient;
	CallBackInterface listener;
	HttpResponse response;
	/**
	 * Holds every argument except url and method, sent as the POST form or the GET query.
	 */
	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

	String url, method;
	HttpEntity entity;
	String ServerResponse;

	public API(CallBackInterface myInterface) {
		this.listener = myInterface;
	}

	@Override
	protected HttpResponse doInBackground(BasicNameValuePair... params) {

		// With no arguments nothing is sent, and the listener receives null for both values.
		if (params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				if (params[i].getName().equals("url"))
					this.url = params[i].getValue();
				else if (params[i].getName().equals("method"))
					this.method = params[i].getValue();
				else if (params[i].getName().contains("array_")) {
					// "array_name" with comma-separated values becomes repeated "name[]" parameters
					String paramName = params[i].getName().substring(params[i].getName().indexOf("array_") + "array_".length()) + "[]";
					// Example: array_ids with 3,7 adds ids[]=3 and ids[]=7, and a name such as
					// my_array_ids also matches, keeping the text after array_.
					String Value = params[i].getValue();
					if (Value.contains(",")) {
						if (Value.lastIndexOf(",") == Value.length())
							Value = Value.substring(0, Value.length() - 1);
						String[] aux = Value.split(",");
						for (int j = 0; j < aux.length; j++)
							postParameters.add(new BasicNameValuePair(paramName, aux[j]));
					} else
						postParameters.add(new BasicNameValuePair(paramName, Value));
				}
				
				else
					postParameters.add(new BasicNameValuePair(params[i].getName(), params[i].getValue()));
			}
			try {
				HttpRequest job;
				httpClient = AndroidHttpClient.newInstance("Example Android v0.1.1");
				URL urlObj = new URL(this.url);
				// getPort() gives -1 when the URL names no port, so HttpHost uses the scheme's
				// default port.
				HttpHost host = new HttpHost(urlObj.getHost(), urlObj.getPort(), urlObj.getProtocol());

				// Case is ignored; for any other method nothing is sent, the entity stays null,
				// and null is returned.
				if (method.toLowerCase().equals("post")) {
					job = new HttpPost(url);
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
					((HttpPost)job).setEntity(formEntity);
					response = httpClient.execute(host, job);
					this.entity = response.getEntity();
				} else if (method.toLowerCase().equals("get")) {
					// HTTP Get Method
					String paramString = URLEncodedUtils.format(postParameters,
							"utf-8");
					// The question mark is added even when there are no parameters.
					url += "?" + paramString;
					Log.i("APIPARAMS=", paramString);
					job = new HttpGet(url);
					response = httpClient.execute(host, job);
					this.entity = response.getEntity();
				}
				// If reading the body fails, ServerResponse stays null while the response is still
				// returned.
				try {
					this.ServerResponse = EntityUtils.toString(this.entity,
							EntityUtils.getContentCharSet(entity));
				} catch (Exception e) {
				}
				// The body has to be read before the client is closed.
				httpClient.close();
				return response;
			} catch (Exception e) {
				httpClient.close();
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(HttpResponse responsePost) {
		// Runs on the UI thread; after a failure responsePost is null.
		this.listener.callbackMethod(responsePost, ServerResponse);
	}

}
