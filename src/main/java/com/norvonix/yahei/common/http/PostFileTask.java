/*
 * Uploads one file as a multipart POST and reports to a Handler, with identity as arg1: message
 * 275 carries the parsed JSON, and 276 signals failure. runTask calls connetionProcess, which
 * builds a fresh HttpClient through getHttpClient. Files whose names do not end in .mp3 are first
 * compressed to a JPEG copy, and the file is sent under the part name "file". The reply body is
 * then parsed. clearNet runs in both the inner finally and runTask's finally; the second call
 * finds the client field null and does nothing. onCancelTask only sets a flag, which is consulted
 * after an interruption.
 */
package com.norvonix.yahei.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.common.threadpool.TaskObject;
import com.norvonix.yahei.common.util.LogTrace;
import com.norvonix.yahei.common.util.Macro;
import com.norvonix.yahei.common.util.Util;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostFileTask implements TaskObject {
    /**
     * Read once, when the class is initialized; the image compressor needs this context.
     */
    public static Context mContext = BbcApplication.context;
    private Handler handler;
    private HttpClient httpclient;
    private String httpUrl;
    private int identity;
    private boolean canceled = false;
	private String describe = "";
	private String filePath = null;
    /**
     * Milliseconds. It is used as both the connect timeout and the socket read timeout in
     * getHttpClient.
     */
    private int timeout = 30000;

	/**
	 * Set from the status line after execute; it is also used in the failure exception text.
	 */
	private int responseCode;
	
	public PostFileTask(Handler h, String httpUrl, int identity, String filePath, String describe) {
		this.handler = h;
		this.httpUrl = httpUrl;
		this.identity = identity;
		this.filePath = filePath;
		this.describe = describe;
	}
	  
	/**
	 * The canceled flag is read only when the request is interrupted. An interruption after
	 * onCancelTask ends quietly with no 276 message. A caught Error is reported as 276.
	 */
	public void runTask() throws InterruptedException{
		try{			
			connetionProcess();
		}
		catch(SecurityException se){
			hanlderException(se);
		} 
		catch (InterruptedIOException e) {
			if(canceled){
				return;
			}else{
				hanlderException(e);
			}
		}
		catch (InterruptedException e) {
			if(canceled){
				return;
			}else{
				hanlderException(e);
			}
		}
		catch (SocketException e) {
			hanlderException(e);
		} 
		catch (IOException e){
			hanlderException(e);
		} 
		catch (Exception e){
			hanlderException(e);
		} catch (Error error) {
			// hanlderException accepts only Exception, so an Error posts the 276 message here
			// directly and writes no log.
			handler.sendMessage(handler.obtainMessage(276, identity, 0, null));

		}finally{
			// Shuts the client down after every outcome, including the early returns on
			// cancellation.
			clearNet();
		}
	}
	
	private void connetionProcess() throws Exception, Error{
		File newFile = null;
		try {
			String tempUrl = httpUrl;
			httpclient = getHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(tempUrl);
			// The description travels in a custom header after URL encoding by Util, not in the
			// multipart body.
			httppost.setHeader("media_desc", Util.URLEncoding(describe));
			httppost.setHeader("Connection", "Keep-Alive");
			httppost.setHeader("Charset", "UTF-8");
			httppost.setHeader("Cache-Control", "no-cache");
			httppost.setHeader("Accept-Encoding", "gzip");
			httppost.setHeader("Accept", "*/*");
			httppost.setParams(httpclient.getParams());
			ContentBody cbFile;
			File file = new File(filePath);
			file.getTotalSpace();

			// Images are compressed before upload, mp3 files are sent as they are
			if(!file.getName().matches(".*\\.mp3$")) {
                // Scales the image to fit within 853x640 and writes a JPEG at quality 90. The copy
                // is deleted in the finally below, whether or not the upload succeeds.
                newFile = new Compressor.Builder(mContext)
                        .setMaxWidth(853)
                        .setMaxHeight(640)
                        .setQuality(90)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .build()
                        .compressToFile(file);
                cbFile = new FileBody(newFile);
            }else{
                cbFile = new FileBody(file);
            }
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("file", cbFile);
			httppost.setEntity(mpEntity);
			LogTrace.trace("executing request " + httppost.getRequestLine(), 1);
			HttpResponse response = httpclient.execute(httppost);

			responseCode = response.getStatusLine().getStatusCode();
			// Any status other than 200, including 201 or 204, throws. runTask then reports it as
			// message 276.
			if (!(responseCode == 200))
				throw new IOException("Connection response status not OK:"
						+ responseCode);
			HttpEntity resEntity = response.getEntity();
			// A 200 reply with no body is also treated as a failure.
			if (resEntity == null)
				throw new IOException("Connection response status not OK:"
						+ responseCode);
			
			String str = EntityUtils.toString(resEntity, HTTP.UTF_8);
			LogTrace.trace(str, 1);
		    JSONObject root = Util.strToJObj(str);

		    // A body that Util cannot parse still sends a message, as 276 with a null object,
		    // rather than throwing. This message is posted before the entity is consumed.
		    int backTag = 275;
			if(null == root)
				backTag = 276;
			
			handler.sendMessage(handler.obtainMessage(backTag, identity, 0, root));
		
			resEntity.consumeContent();

			// Only an mp3 source is deleted, and only after a successful reply. Image sources are
			// kept, because only their compressed copy was uploaded.
			if(file.getName().matches(".*\\.mp3$")) {
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}finally{
            if(newFile != null && !newFile.getName().matches(".*\\.mp3$")) {
                if (newFile.exists()) {
                    newFile.delete();
                }
            }
			clearNet();
		}
	}
	
	/**
	 * Creates a new client on every call. It follows redirects, uses a 4096-byte socket buffer,
	 * enables stale checking and sends Macro.userAgent.
	 */
	public HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpProtocolParams.setUserAgent(httpParams, Macro.userAgent);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		httpClient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		return httpClient;
	}
	
	/**
	 * Logs the message and posts 276 with identity and a null object; the exception itself is not
	 * passed on.
	 */
	private void hanlderException(Exception e){
		LogTrace.trace("PostFileTask exception="+ e.getMessage());

		handler.sendMessage(handler.obtainMessage(276, identity, 0, null));
	}
	
	/**
	 * Any failure from shutdown is swallowed, and the finally nulls the field in every case.
	 */
	private void clearNet(){
		try {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
				httpclient = null;
			}
		} catch (Exception ee) {

		}finally{
			httpclient = null;
		}
	}

	/**
	 * Does not abort a request in progress. It only stops runTask from posting 276 if the request
	 * is later interrupted.
	 */
	public void onCancelTask(){
		canceled = true;
	}

    /**
     * Read at the start of connetionProcess, so a change made before runTask runs takes effect.
     */
    public void setHttpUrl(String url) {
        this.httpUrl = url;
    }
}
