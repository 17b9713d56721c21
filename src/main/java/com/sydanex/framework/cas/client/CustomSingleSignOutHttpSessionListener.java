package com.sydanex.framework.cas.client;

import com.sydanex.framework.core.ServiceContext;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.jasig.cas.client.session.SessionMappingStorage;
import org.springframework.session.SessionRepository;

public class CustomSingleSignOutHttpSessionListener implements HttpSessionListener {

    private SessionMappingStorage sessionMappingStorage;

    @Override
    public void sessionCreated(final HttpSessionEvent se) {
        // nothing to do at the moment
    }

    /**
     * On session teardown, drops the CAS mapping for the session id and deletes any Spring Session
     * record with that id.
     */
    @Override
    public void sessionDestroyed(final HttpSessionEvent se) {
        // Fetched lazily on the first teardown, because the storage lives in the handler of
        // CustomSingleSignOutFilter.
        if (this.sessionMappingStorage == null) {
            this.sessionMappingStorage = getSessionMappingStorage();
        }
        final HttpSession session = se.getSession();
        this.sessionMappingStorage.removeBySessionById(session.getId());
        try {
	        // Any exception from the lookup or the delete is swallowed, so the CAS mapping is
	        // still removed.
	        SessionRepository sessionRepository = ServiceContext.getServiceByClass(SessionRepository.class);
	        if(sessionRepository!=null){
	        	sessionRepository.delete(session.getId());
	        }
        }catch(Exception e){
        }        
    }

    protected static SessionMappingStorage getSessionMappingStorage() {
        return CustomSingleSignOutFilter.getSingleSignOutHandler().getSessionMappingStorage();
    }
}
