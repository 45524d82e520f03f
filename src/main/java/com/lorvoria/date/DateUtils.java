package com.lorvoria.date;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/** Reads dates written in XML Schema form. */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Reads an xsd:dateTime or xsd:date such as "2012-05-01T13:45:00Z"; a value with no zone is
     * taken in the default time zone. Malformed text throws IllegalArgumentException.
     */
    public static Date parseXMLDate(final String text) {
        try {
            // A new DatatypeFactory per call; a configuration failure becomes an unchecked
            // exception.
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(text).toGregorianCalendar().getTime();
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
