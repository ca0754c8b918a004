package kd.bos.flydb.core.schema.metadata;

import java.util.List;

/**
 * 会话信息的提供者
 */
public interface SessionInfoProvider {

	List<SessionInfo> list();

	/**
	 * Looks up one session by its id.
	 */
	SessionInfo get(String sessionId);

}
