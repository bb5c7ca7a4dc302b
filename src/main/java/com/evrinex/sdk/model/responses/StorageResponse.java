/*
 * Paginated list of storage entities. It is serializable, with a fixed serialVersionUID that keeps
 * its serialized form stable.
 */
package com.evrinex.sdk.model.responses;

import com.evrinex.helpers.intentaccessor.internal.AbstractPaginatedResponse;
import com.evrinex.sdk.model.entities.StorageEntity;

import java.io.Serializable;

public class StorageResponse extends AbstractPaginatedResponse<StorageEntity> implements Serializable{

	

	private static final long serialVersionUID = -367947639986281910L;

}
