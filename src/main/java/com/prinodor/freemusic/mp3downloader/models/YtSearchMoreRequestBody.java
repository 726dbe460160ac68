package com.prinodor.freemusic.mp3downloader.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body of the youtubei/v1/search continuation request: {context:{client, user, request,
 * clickTracking:{clickTrackingParams}}, continuation}.
 */
public class YtSearchMoreRequestBody {
  private Context context;
  private String continuation;
  
  public YtSearchMoreRequestBody() {
  }
  
  public Context getContext() {
    return context;
  }
  
  public void setContext(Context context) {
    this.context = context;
  }
  
  public void setContinuation(String continuation) {
    this.continuation = continuation;
  }
  
  /**
   * Parsed from the search page's INNERTUBE_CONTEXT. Gson keeps only declared members, so client,
   * user and request are declared to carry the page's values through to the request unchanged.
   */
  public static class Context {
    private JsonObject client;
    private JsonObject user;
    private JsonObject request;
    // The field name is misspelt; the JSON key is YouTube's clickTracking.
    @SerializedName("clickTracking")
    private ClickTrcking clickTrcking;
    
    public ClickTrcking getClickTrcking() {
      return clickTrcking;
    }
    
    public void setClickTrcking(ClickTrcking clickTrcking) {
      this.clickTrcking = clickTrcking;
    }
  }
  
  public static class ClickTrcking {
    private String clickTrackingParams;
    
    public ClickTrcking() {
    }
    
    public void setClickTrackingParams(String clickTrackingParams) {
      this.clickTrackingParams = clickTrackingParams;
    }
  }
}
