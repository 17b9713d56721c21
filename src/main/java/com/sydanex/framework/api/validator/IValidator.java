/*
 * Named validator; ApiValidatorManager registers each bean under this name and skips empty names.
 */
package com.sydanex.framework.api.validator;

public interface IValidator {

	public String getName();

}
