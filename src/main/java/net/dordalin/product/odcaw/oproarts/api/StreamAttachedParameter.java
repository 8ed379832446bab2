/*
 * Binary attachment whose content is an InputStream held inside an
 * OPROARTSHandler.Base64StreamHolder. Instances come from OPROARTSParameter.addStreamAttached,
 * because the constructor is protected, and getVerb supplies this kind's verb.
 */
package net.dordalin.product.odcaw.oproarts.api;

import java.io.InputStream;

public class StreamAttachedParameter extends AttachedParameter {

	private static final String VERB = "AB";
	
	protected StreamAttachedParameter() {
		super();
	}

	public void setContent(InputStream stream) {
		super.setInnerContent(new OPROARTSHandler.Base64StreamHolder(stream));
	}

	public InputStream getContent() {
		// The cast assumes the inner content was set through setContent(InputStream), since that
		// setter is the only one shown that stores content for this type.
		return ((OPROARTSHandler.Base64StreamHolder) super.getInnerContent()).getStream();
	}
	
	@Override
	protected String getVerb() {
		return VERB;
	}

	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(String Name) {
		super.setName(Name);
	}
	
	
}
