package com.quavozo.app.api.impl.entity;

import java.util.List;

/**
 * Wrapper whose single result field holds the list of SelectCertificateList entries.
 */
public class SelectCertificate {

	public List<SelectCertificateList> result;

}
