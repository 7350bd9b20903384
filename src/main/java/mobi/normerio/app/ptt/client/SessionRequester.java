/*
 * Blocks a caller until a session response arrives or about ten seconds pass. waitForResponse
 * registers this object with the shared ServerConnection for the request, then polls the volatile
 * sessionResponse field that onSessionResponse sets.
 */
package mobi.normerio.app.ptt.client;

import java.util.Iterator;

import mobi.normerio.lib.net.ServerConnection;
import mobi.normerio.lib.wire.control.ControlRequest;
import mobi.tikl.wire.control.ControlProtos.SessionResponse;

public class SessionRequester
{
  private static String TAG;
  /**
   * Null until onSessionResponse runs, and nothing here clears it, so a later wait on the same
   * instance returns the first response at once.
   */
  private volatile SessionResponse sessionResponse;
  
  static
  {
    TAG = SessionRequester.class.getName();
  }
  
  public SessionRequester()
  {
    this.sessionResponse = null;
  }
  
  public SessionResponse waitForResponse(ControlRequest request)
  {
    ServerConnection.getInstance().rememberCaller(request, this);
    // Polls for the response for up to 40 x 250 ms
    try
    {
      for (int i = 0; i < 40; i++)
      {
        if (this.sessionResponse != null)
          return this.sessionResponse;
        Thread.sleep(250L);
      }
      // A last check covers a response that arrived during the final sleep; if none came, this
      // returns null.
      return this.sessionResponse;
    }
    catch (InterruptedException e)
    {
      return null;
    }
  }
  
  public void onSessionResponse(SessionResponse response)
  {
    StringBuilder message = new StringBuilder();
    message.append("got resp with session ID: ");
    message.append(response.getSessionId());
    message = new StringBuilder();
    message.append("got resp with session proceed: ");
    message.append(response.getProceed());
    Iterator<String> users = response.getUsersList().iterator();
    while (users.hasNext())
    {
      users.next();
    }
    this.sessionResponse = response;
  }
}
