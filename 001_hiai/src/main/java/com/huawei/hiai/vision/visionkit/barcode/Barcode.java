package com.huawei.hiai.vision.visionkit.barcode;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.common.CVLog;

import java.util.Arrays;

/**
 * class Barcode
 *
 */
public class Barcode {
    /**
     * Barcode format codes. ALL_FORMATS shares the value 0 with TYPE_UNKNOWN, so a bare int cannot
     * tell you which set it belongs to.
     */
    public static final int ALL_FORMATS = 0;
    public static final int AZTEC = 1;
    public static final int CODE_128 = 2;
    public static final int CODE_39 = 3;
    public static final int CODE_93 = 4;
    public static final int CODABAR = 5;
    public static final int DATA_MATRIX = 6;
    public static final int EAN_13 = 7;
    public static final int EAN_8 = 8;
    public static final int ITF = 9;
    public static final int PDF417 = 10;
    public static final int QR_CODE = 11;
    public static final int UPC_A = 12;
    public static final int UPC_E = 13;
    /**
     * Content type codes, kept apart from the format codes above; TYPE_UNKNOWN through TYPE_ISBN
     * cover 0 to 11. The values stored in mContentTypes are taken from this set.
     */
    public static final int TYPE_UNKNOWN = 0;

    public static final int TYPE_PHONE = 1;

    public static final int TYPE_GEO_POINT = 2;

    public static final int TYPE_URL = 3;

    public static final int TYPE_EMAIL = 4;

    public static final int TYPE_CONTACT_INFO = 5;

    public static final int TYPE_SMS = 6;

    public static final int TYPE_CALENDAR_EVENT = 7;

    public static final int TYPE_WIFI = 8;

    public static final int TYPE_TEXT = 9;

    public static final int TYPE_PRODUCT = 10;

    public static final int TYPE_ISBN = 11;

    public static final int BARCODE_NEED_ZOOM = 10001;

    private static final String TAG = "Barcode";

    /**
     * Shared prefix for the type part of toString in Phone, EmailAddress and Address.
     */
    private static final String STR_TYPE = ", type=";

    @SerializedName("contentTypes")
    private int[] mContentTypes;

    @SerializedName("personName")
    private PersonName mPersonName;

    @SerializedName("phone")
    private Phone mPhone;

    @SerializedName("emailAddress")
    private EmailAddress mEmailAddress;

    @SerializedName("calendarDateTime")
    private CalendarDateTime mCalendarDateTime;

    @SerializedName("address")
    private Address mAddress;

    @SerializedName("geoPoint")
    private GeoPoint mGeoPoint;

    @SerializedName("url")
    private Url mUrl;

    @SerializedName("email")
    private Email mEmail;

    @SerializedName("contactInfo")
    private ContactInfo mContactInfo;

    @SerializedName("sms")
    private Sms mSms;

    @SerializedName("calendarEvent")
    private CalendarEvent mCalendarEvent;

    @SerializedName("wiFi")
    private WiFi mWiFi;

    @SerializedName("text")
    private Text mText;

    @SerializedName("product")
    private Product mProduct;

    @SerializedName("iSBN")
    private ISBN mISBN;

    /**
     * constructor
     */
    public Barcode() {
    }

    /**
     * constructor
     *
     * @param contentTypes parse the type of barcode content
     */
    public Barcode(int[] contentTypes) {
        // Stores a copy, so later writes to the caller's array do not change this barcode's
        // content types.
        mContentTypes = copyArray(contentTypes);
    }

    /**
     * Replaces NaN and positive or negative infinity with 0 so GeoPoint setters never store a
     * non-finite number; finite values, including -0.0, pass through unchanged. For example,
     * setLatitude(Double.NaN) stores 0.0, and setAltitude(1.5) stores 1.5.
     */
    static double finiteOrZero(double src) {
        if (Double.isNaN(src) || Double.isInfinite(src)) {
            return 0;
        } else {
            return src;
        }
    }

    /**
     * Shallow copy: a null input gives null, an empty array gives a new empty array, and the
     * elements themselves are shared with the input. Replacing a slot in the copy leaves the
     * original untouched, but changing a shared element object is seen through both arrays.
     */
    static <T> T[] copyArray(T[] input) {
        return input == null ? null : Arrays.copyOf(input, input.length);
    }

    /**
     * Separate overload for int[], because the generic version only accepts arrays of reference
     * types. Since ints are values, the copy is fully independent of the input.
     */
    static int[] copyArray(int[] input) {
        return input == null ? null : Arrays.copyOf(input, input.length);
    }

    /**
     * This class is used to represent a person. And record the attributes of the
     * person. Its detailed description is as follows: name: Person's name
     * nickname: Nickname of the person pronunciation: phonetic
     */
    public static class PersonName implements Cloneable {
        @SerializedName("name")
        private String name;

        @SerializedName("nickname")
        private String nickname;

        @SerializedName("pronunciation")
        private String pronunciation;

        /**
         * constructor
         */
        public PersonName() {
        }

        /**
         * constructor
         *
         * @param name          name
         * @param nickname      nickname
         * @param pronunciation Syllabification
         */
        public PersonName(String name, String nickname, String pronunciation) {
            this.name = name;
            this.nickname = nickname;
            this.pronunciation = pronunciation;
        }

        @Override
        public String toString() {
            return "PersonName{" + "name='" + name + '\'' + ", nickname='" + nickname + '\''
                    + ", pronunciation='" + pronunciation + '\'' + '}';
        }

        /**
         * Getter method to get value of field name
         *
         * @return String
         */
        public String getName() {
            return name;
        }

        /**
         * Setter method to set value of field name
         *
         * @param name name
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Getter method to get value of field nickname
         *
         * @return String
         */
        public String getNickname() {
            return nickname;
        }

        /**
         * Setter method to set value of field nickname
         *
         * @param nickname nickname
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Getter method to get value of field pronunciation
         *
         * @return String
         */
        public String getPronunciation() {
            return pronunciation;
        }

        /**
         * Setter method to set value of field pronunciation
         *
         * @param pronunciation pronunciation
         */
        public void setPronunciation(String pronunciation) {
            this.pronunciation = pronunciation;
        }

        /**
         * Object.clone gives a field-by-field copy, and the String fields are immutable, so the
         * copy is independent of the original. The catch branch exists only because clone declares
         * the checked exception. This class implements Cloneable, so the fallback to an empty
         * instance is not reached through Object.clone.
         */
        @Override
        public PersonName clone() {
            try {
                return (PersonName) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "PersonName CloneNotSupportedException" + e.getMessage());
                return new PersonName();
            }
        }
    }

    /**
     * Phone number information class
     */
    public static class Phone implements Cloneable {

        /**
         * Phone type codes run from 0 to 4. An unset type field defaults to 0, which is UNKNOWN.
         */
        public static final int UNKNOWN = 0;
        public static final int WORK = 1;
        public static final int HOME = 2;
        public static final int FAX = 3;
        public static final int MOBILE = 4;

        /**
         * Phone number
         */
        @SerializedName("number")
        private String number;

        /**
         * type defines unknown, work, home, fax, and mobile
         */
        @SerializedName("type")
        private int type;

        /**
         * constructor
         */
        public Phone() {
        }

        /**
         * constructor
         *
         * @param number phone number
         * @param type   Define the type, defines unknown, work, home, fax, mobile
         */
        public Phone(String number, int type) {
            this.number = number;
            this.type = type;
        }

        /**
         * Getter method to get value of field number
         *
         * @return String
         */
        public String getNumber() {
            return number;
        }

        /**
         * Setter method to set value of field number
         *
         * @param number phone number
         */
        public void setNumber(String number) {
            this.number = number;
        }

        /**
         * Getter method to get value of field type
         *
         * @return int
         */
        public int getType() {
            return type;
        }

        /**
         * Setter method to set value of field type
         *
         * @param type Define the type
         */
        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Phone{" + "number='" + number + '\'' + STR_TYPE + type + '}';
        }

        @Override
        public Phone clone() {
            try {
                return (Phone) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "Phone CloneNotSupportedException" + e.getMessage());
                return new Phone();
            }
        }
    }

    /**
     * Email description
     */
    public static class EmailAddress implements Cloneable {
        @SerializedName("address")
        private String address;

        @SerializedName("type")
        private int type;

        /**
         * constructor
         */
        public EmailAddress() {
        }

        /**
         * constructor
         *
         * @param address Email address
         * @param type    Type of mail recipient
         */
        public EmailAddress(String address, int type) {
            this.address = address;
            this.type = type;
        }

        @Override
        public String toString() {
            return "EmailAddress{" + "address='" + address + '\'' + STR_TYPE + type + '}';
        }

        /**
         * Getter method to get value of field address
         *
         * @return String
         */
        public String getAddress() {
            return address;
        }

        /**
         * Setter method to set value of field address
         *
         * @param address Email address
         */
        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Getter method to get value of field type
         *
         * @return int
         */
        public int getType() {
            return type;
        }

        /**
         * Setter method to set value of field type
         *
         * @param type Type of mail recipient
         */
        public void setType(int type) {
            this.type = type;
        }

        @Override
        public EmailAddress clone() {
            try {
                return (EmailAddress) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "EmailAddress CloneNotSupportedException" + e.getMessage());
                return new EmailAddress();
            }
        }
    }

    /**
     * Used to record the class of time and date
     */
    public static class CalendarDateTime implements Cloneable {
        /**
         * The value is stored and returned exactly as set, with no conversion or range check.
         */
        @SerializedName("utcTime")
        private long utcTime;

        /**
         * Getter method to get value of field utcTime
         *
         * @return long
         */
        public long getUtcTime() {
            return utcTime;
        }

        /**
         * Setter method to set value of field utcTime
         *
         * @param utcTime utcTime
         */
        public void setUtcTime(long utcTime) {
            this.utcTime = utcTime;
        }

        @Override
        public String toString() {
            return "CalendarDateTime{" + "utcTime=" + utcTime + '}';
        }

        @Override
        public CalendarDateTime clone() {
            try {
                return (CalendarDateTime) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "CalendarDateTime CloneNotSupportedException" + e.getMessage());
                return new CalendarDateTime();
            }
        }
    }

    /**
     * This class is used to define the contact address. Its detailed description is as follows:
     * address: Address type:
     * UNKNOWN: unknown
     * ADR work: ADR cell: ADR pref: ADR home: ADR voice: ADR
     *
     */
    public static class Address implements Cloneable {
        /**
         * Address type codes run from 0 to 5. An unset type field defaults to 0, which is UNKNOWN.
         */
        public static final int UNKNOWN = 0;
        public static final int WORK = 1;
        public static final int CELL = 2;
        public static final int PREF = 3;
        public static final int HOME = 4;
        public static final int VOICE = 5;

        @SerializedName("address")
        private String address;

        @SerializedName("type")
        private int type;

        public Address() {
        }

        public Address(String address, int type) {
            this.address = address;
            this.type = type;
        }

        /**
         * Getter method to get value of field address
         *
         * @return String
         */
        public String getAddress() {
            return address;
        }

        /**
         * Setter method to set value of field address
         *
         * @param address address
         */
        public void setAddress(String address) {
            this.address = address;
        }

        /**
         * Getter method to get value of field type
         *
         * @return int
         */
        public int getType() {
            return type;
        }

        /**
         * Setter method to set value of field type
         *
         * @param type int type, unknown: 0, work: 1, cell: 2, pref: 3, home: 4, voice: 5
         */
        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Address{" + "address='" + address + '\'' + STR_TYPE + type + '}';
        }

        @Override
        public Address clone() {
            try {
                return (Address) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "Address CloneNotSupportedException" + e.getMessage());
                return new Address();
            }
        }
    }

    /**
     * Geolocation information class
     */
    public static class GeoPoint implements Cloneable {
        @SerializedName("latitude")
        private double latitude;

        @SerializedName("longitude")
        private double longitude;

        @SerializedName("altitude")
        private double altitude;

        @SerializedName("query")
        private String query;

        public GeoPoint() {
        }

        /**
         * Stores the values exactly as given. Only the setters pass doubles through finiteOrZero,
         * so NaN or infinity handed to this constructor is kept.
         */
        public GeoPoint(double latitude, double longitude, double altitude, String query) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.query = query;
        }

        /**
         * Getter method to get value of field latitude
         *
         * @return double
         */
        public double getLatitude() {
            return latitude;
        }

        /**
         * Setter method to set value of field latitude
         */
        public void setLatitude(double latitude) {
            // A non-finite value is stored as 0, which cannot be told apart from a real coordinate
            // of 0.
            this.latitude = finiteOrZero(latitude);
        }

        /**
         * Getter method to get value of field longitude
         *
         * @return double
         */
        public double getLongitude() {
            return longitude;
        }

        /**
         * Setter method to set value of field longitude
         */
        public void setLongitude(double longitude) {
            this.longitude = finiteOrZero(longitude);
        }

        /**
         * Getter method to get value of field altitude
         *
         * @return double
         */
        public double getAltitude() {
            return altitude;
        }

        /**
         * Setter method to set value of field altitude
         */
        public void setAltitude(double altitude) {
            this.altitude = finiteOrZero(altitude);
        }

        /**
         * Getter method to get value of field query
         *
         * @return String
         */
        public String getQuery() {
            return query;
        }

        /**
         * Setter method to set value of field query
         */
        public void setQuery(String query) {
            this.query = query;
        }

        @Override
        public String toString() {
            return "GeoPoint{" +
                    "latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", altitude=" + altitude +
                    ", query='" + query + '\'' +
                    '}';
        }

        @Override
        public GeoPoint clone() {
            try {
                return (GeoPoint) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "GeoPoint CloneNotSupportedException" + e.getMessage());
                return new GeoPoint();
            }
        }
    }

    /**
     * Internet address class
     */
    public static class Url implements Cloneable {
        @SerializedName("title")
        private String title;

        @SerializedName("url")
        private String url;

        public Url() {
        }

        public Url(String title, String url) {
            this.title = title;
            this.url = url;
        }

        /**
         * Getter method to get value of field title
         *
         * @return String
         */
        public String getTitle() {
            return title;
        }

        /**
         * Setter method to set value of field title
         */
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Getter method to get value of field url
         *
         * @return String
         */
        public String getUrl() {
            return url;
        }

        /**
         * Setter method to set value of field url
         */
        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "Url{"
                + "title='" + title + '\''
                + ", url='" + url + '\''
                + '}';
        }

        @Override
        public Url clone() {
            try {
                return (Url) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "Url CloneNotSupportedException" + e.getMessage());
                return new Url();
            }
        }
    }

    /**
     * e-mail class
     */
    public static class Email implements Cloneable {
        @SerializedName("tos")
        private EmailAddress[] tos;

        @SerializedName("ccs")
        private EmailAddress[] ccs;

        @SerializedName("bccs")
        private EmailAddress[] bccs;

        @SerializedName("subject")
        private String subject;

        @SerializedName("body")
        private String body;

        /**
         * Getter method to get value of field tos
         *
         * @return EmailAddress[]
         */
        public EmailAddress[] getTos() {
            // Returns a new array each time, so callers cannot replace the stored recipients. The
            // EmailAddress objects inside are shared.
            return copyArray(tos);
        }

        /**
         * Setter method to set value of field tos
         *
         * @param tos Email receivers
         */
        public void setTos(EmailAddress[] tos) {
            // Keeps a copy of the array, so the caller's later edits to their own array have no
            // effect here. A null argument stores null.
            this.tos = copyArray(tos);
        }

        /**
         * Getter method to get value of field ccs
         *
         * @return EmailAddress[]
         */
        public EmailAddress[] getCcs() {
            return copyArray(ccs);
        }

        /**
         * Setter method to set value of field ccs
         *
         * @param ccs Carbon copy recipient
         */
        public void setCcs(EmailAddress[] ccs) {
            this.ccs = copyArray(ccs);
        }

        /**
         * Getter method to get value of field bccs
         *
         * @return EmailAddress[]
         */
        public EmailAddress[] getBccs() {
            return copyArray(bccs);
        }

        /**
         * Setter method to set value of field bccs
         *
         * @param bccs Blind carbon copy recipient
         */
        public void setBccs(EmailAddress[] bccs) {
            this.bccs = copyArray(bccs);
        }

        /**
         * Getter method to get value of field subject
         *
         * @return String
         */
        public String getSubject() {
            return subject;
        }

        /**
         * Setter method to set value of field subject
         *
         * @param subject Email title
         */
        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * Getter method to get value of field body
         *
         * @return String
         */
        public String getBody() {
            return body;
        }

        /**
         * Setter method to set value of field body
         *
         * @param body Mail text
         */
        public void setBody(String body) {
            this.body = body;
        }

        @Override
        public String toString() {
            return "Email{" +
                    "tos=" + Arrays.toString(tos) +
                    ", ccs=" + Arrays.toString(ccs) +
                    ", bccs=" + Arrays.toString(bccs) +
                    ", subject='" + subject + '\'' +
                    ", body='" + body + '\'' +
                    '}';
        }

        /**
         * The copy shares the tos, ccs and bccs arrays with the original. Only the array getters
         * and setters copy arrays, and then only shallowly.
         */
        @Override
        public Email clone() {
            try {
                return (Email) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "Email CloneNotSupportedException" + e.getMessage());
                return new Email();
            }
        }
    }

    /**
     * Contact person information class
     */
    public static class ContactInfo implements Cloneable {

        @SerializedName("person")
        private PersonName person;

        @SerializedName("phones")
        private Phone[] phones;

        @SerializedName("emails")
        private EmailAddress[] emails;

        @SerializedName("instantMessenger")
        private String instantMessenger;

        @SerializedName("note")
        private String note;

        @SerializedName("addresses")
        private Address[] addresses;

        @SerializedName("org")
        private String org;

        @SerializedName("birthday")
        private String birthday;

        @SerializedName("title")
        private String title;

        @SerializedName("urls")
        private Url[] urls;

        public PersonName getPerson() {
            return person;
        }

        public void setPerson(PersonName person) {
            this.person = person;
        }

        public Phone[] getPhones() {
            // Same shallow copy as copyArray, written inline: null stays null, and the Phone
            // elements are shared.
            return phones == null ? null : Arrays.copyOf(phones, phones.length);
        }

        public void setPhones(Phone[] phones) {
            this.phones = copyArray(phones);
        }

        public EmailAddress[] getEmails() {
            return emails == null ? null : Arrays.copyOf(emails, emails.length);
        }

        public void setEmails(EmailAddress[] emails) {
            this.emails = copyArray(emails);
        }

        public String getInstantMessenger() {
            return instantMessenger;
        }

        public void setInstantMessenger(String instantMessenger) {
            this.instantMessenger = instantMessenger;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public Address[] getAddresses() {
            return addresses == null ? null : Arrays.copyOf(addresses, addresses.length);

        }

        public void setAddresses(Address[] addresses) {
            this.addresses = copyArray(addresses);
        }

        public String getOrg() {
            return org;
        }

        public void setOrg(String org) {
            this.org = org;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Url[] getUrls() {
            return urls == null ? null : Arrays.copyOf(urls, urls.length);
        }

        public void setUrls(Url[] urls) {
            this.urls = copyArray(urls);
        }

        @Override
        public String toString() {
            return "ContactInfo{" +
                    "person=" + person +
                    ", phones=" + Arrays.toString(phones) +
                    ", emails=" + Arrays.toString(emails) +
                    ", instantMessenger='" + instantMessenger + '\'' +
                    ", note='" + note + '\'' +
                    ", addresses=" + Arrays.toString(addresses) +
                    ", org='" + org + '\'' +
                    ", birthday='" + birthday + '\'' +
                    ", title='" + title + '\'' +
                    ", urls=" + Arrays.toString(urls) +
                    '}';
        }

        /**
         * Declared protected, unlike the other clones. Barcode.getContactInfo can still call it
         * because nested classes share access within the enclosing class. The phones, emails,
         * addresses and urls arrays, and the person object, are shared with the original.
         */
        @Override
        protected ContactInfo clone() {
            try {
                return (ContactInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "ContactInfo CloneNotSupportedException" + e.getMessage());
                return new ContactInfo();
            }
        }
    }

    /**
     * SMS message class
     */
    public static class Sms implements Cloneable {
        @SerializedName("phones")
        private Phone[] phones;

        @SerializedName("vias")
        private String[] vias;

        @SerializedName("subject")
        private String subject;

        @SerializedName("message")
        private String message;

        public Sms() {
        }

        /**
         * The arrays are copied on the way in, so the caller's arrays can change afterwards
         * without affecting this object. The Phone elements inside them are shared, not copied.
         */
        public Sms(Phone[] phones, String[] vias, String subject, String message) {
            this.phones = copyArray(phones);
            this.vias = copyArray(vias);
            this.subject = subject;
            this.message = message;
        }

        /**
         * Getter method to get value of field phones
         *
         * @return Phone[]
         */
        public Phone[] getPhones() {
            return copyArray(phones);
        }

        /**
         * Setter method to set value of field phones
         *
         * @param phones Sms phone numbers
         */
        public void setPhones(Phone[] phones) {
            this.phones = copyArray(phones);
        }

        /**
         * Getter method to get value of field vias
         *
         * @return String[]
         */
        public String[] getVias() {
            return copyArray(vias);
        }

        /**
         * Setter method to set value of field vias
         *
         * @param vias Sms method
         */
        public void setVias(String[] vias) {
            this.vias = copyArray(vias);
        }

        /**
         * Getter method to get value of field subject
         *
         * @return String
         */
        public String getSubject() {
            return subject;
        }

        /**
         * Setter method to set value of field subject
         *
         * @param subject Sms subject
         */
        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * Getter method to get value of field message
         *
         * @return String
         */
        public String getMessage() {
            return message;
        }

        /**
         * Setter method to set value of field message
         *
         * @param message Sms message content
         */
        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "Sms{" +
                    "phones=" + Arrays.toString(phones) +
                    ", vias=" + Arrays.toString(vias) +
                    ", subject='" + subject + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }

        /**
         * The copy shares the phones and vias arrays with the original.
         */
        @Override
        public Sms clone() {
            try {
                return (Sms) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "Sms CloneNotSupportedException" + e.getMessage());
                return new Sms();
            }
        }
    }

    /**
     * calendar schedule class
     */
    public static class CalendarEvent implements Cloneable {

        @SerializedName("summary")
        private String summary;

        @SerializedName("start")
        private CalendarDateTime start;

        /**
         * isAllDay and isEndAllDay are independent flags. Nothing here keeps them consistent with
         * each other or with start and end.
         */
        @SerializedName("isAllDay")
        private boolean isAllDay;

        @SerializedName("end")
        private CalendarDateTime end;

        @SerializedName("isEndAllDay")
        private boolean isEndAllDay;

        @SerializedName("organizer")
        private String organizer;

        @SerializedName("attendees")
        private String[] attendees;

        @SerializedName("description")
        private String description;

        @SerializedName("location")
        private String location;

        @SerializedName("geoPoint")
        private GeoPoint geoPoint;

        /**
         * Getter method to get value of field summary
         *
         * @return String
         */
        public String getSummary() {
            return summary;
        }

        /**
         * Setter method to set value of field summary
         *
         * @param summary Calendar event summary information
         */
        public void setSummary(String summary) {
            this.summary = summary;
        }

        /**
         * Getter method to get value of field start
         *
         * @return CalendarDateTime
         */
        public CalendarDateTime getStart() {
            // Hands out a copy of start, while setStart keeps the given instance. The same split
            // applies to end and geoPoint.
            return start == null ? null : start.clone();
        }

        /**
         * Setter method to set value of field start
         */
        public void setStart(CalendarDateTime start) {
            this.start = start;
        }

        /**
         * Getter method to get value of field isAllDay
         *
         * @return boolean
         */
        public boolean isAllDay() {
            return isAllDay;
        }

        /**
         * Setter method to set value of field isAllDay
         *
         * @param isBoolAllDay Is it an all-day event
         */
        public void setAllDay(boolean isBoolAllDay) {
            this.isAllDay = isBoolAllDay;
        }

        /**
         * Getter method to get value of field end
         *
         * @return CalendarDateTime
         */
        public CalendarDateTime getEnd() {
            return end == null ? null : end.clone();
        }

        /**
         * Setter method to set value of field end
         */
        public void setEnd(CalendarDateTime end) {
            this.end = end;
        }

        /**
         * Getter method to get value of field isEndAllDay
         *
         * @return boolean
         */
        public boolean isEndAllDay() {
            return isEndAllDay;
        }

        /**
         * Setter method to set value of field isEndAllDay
         *
         * @param isBoolEndAllDay Whether the end is all day
         */
        public void setEndAllDay(boolean isBoolEndAllDay) {
            this.isEndAllDay = isBoolEndAllDay;
        }

        /**
         * Getter method to get value of field organizer
         *
         * @return String
         */
        public String getOrganizer() {
            return organizer;
        }

        /**
         * Setter method to set value of field organizer
         *
         * @param organizer who holds the event
         */
        public void setOrganizer(String organizer) {
            this.organizer = organizer;
        }

        /**
         * Getter method to get value of field attendees
         *
         * @return String[]
         */
        public String[] getAttendees() {
            // Same shallow copy as copyArray, written inline. The Strings are immutable, so this
            // copy is fully independent.
            return attendees == null ? null : Arrays.copyOf(attendees, attendees.length);
        }

        /**
         * Setter method to set value of field attendees
         *
         * @param attendees Event participants
         */
        public void setAttendees(String[] attendees) {
            this.attendees = copyArray(attendees);
        }

        /**
         * Getter method to get value of field description
         *
         * @return String
         */
        public String getDescription() {
            return description;
        }

        /**
         * Setter method to set value of field description
         *
         * @param description Event introduction
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Getter method to get value of field location
         *
         * @return String
         */
        public String getLocation() {
            return location;
        }

        /**
         * Setter method to set value of field location
         *
         * @param location Event location
         */
        public void setLocation(String location) {
            this.location = location;
        }

        /**
         * Getter method to get value of field geoPoint
         *
         * @return GeoPoint
         */
        public GeoPoint getGeoPoint() {
            return geoPoint == null ? null : geoPoint.clone();
        }

        /**
         * Setter method to set value of field geoPoint
         */
        public void setGeoPoint(GeoPoint geoPoint) {
            this.geoPoint = geoPoint;
        }

        @Override
        public String toString() {
            return "CalendarEvent{" +
                    "summary='" + summary + '\'' +
                    ", start=" + start +
                    ", allDay=" + isAllDay +
                    ", end=" + end +
                    ", endAllDay=" + isEndAllDay +
                    ", organizer='" + organizer + '\'' +
                    ", attendees=" + Arrays.toString(attendees) +
                    ", description='" + description + '\'' +
                    ", location='" + location + '\'' +
                    ", geoPoint=" + geoPoint +
                    '}';
        }

        /**
         * The copy shares start, end, geoPoint and the attendees array with the original.
         */
        @Override
        public CalendarEvent clone() {
            try {
                return (CalendarEvent) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "CalendarEvent CloneNotSupportedException" + e.getMessage());
                return new CalendarEvent();
            }
        }
    }

    /**
     * WIFI information class
     */
    public static class WiFi implements Cloneable {

        /**
         * Encryption codes start at 1. An unset encryptionType defaults to 0, which matches none
         * of these constants.
         */
        public static final int OPEN = 1;
        public static final int WPA = 2;
        public static final int WEP = 3;

        /**
         * wifi identification
         */
        @SerializedName("ssid")
        private String ssid;

        /**
         * Encryption type
         */
        @SerializedName("encryptionType")
        private int encryptionType;

        /**
         * wifi login password
         */
        @SerializedName("password")
        private String password;

        /**
         * Is it hidden
         */
        @SerializedName("isHidden")
        private boolean isHidden;

        /**
         * EAP identity
         */
        @SerializedName("identity")
        private String identity;

        /**
         * anonymous
         */
        @SerializedName("anonymousIdentity")
        private String anonymousIdentity;

        /**
         * Extensible authentication protocol
         */
        @SerializedName("eapMethod")
        private String eapMethod;

        /**
         * Phase 2 refers to switching to other identity verification protocols in the "second
         * time" after the completion of EAP negotiation, such as PAP, MSCHAP, etc.
         */
        @SerializedName("phase2Method")
        private String phase2Method;

        /**
         * Getter method to get value of field ssid
         *
         * @return String
         */
        public String getSsid() {
            return ssid;
        }

        /**
         * Setter method to set value of field ssid
         *
         * @param ssid wifi SSID
         */
        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        /**
         * Getter method to get value of field encryptionType
         *
         * @return int
         */
        public int getEncryptionType() {
            return encryptionType;
        }

        /**
         * Setter method to set value of field encryptionType
         *
         * @param encryptionType wifi encryption
         */
        public void setEncryptionType(int encryptionType) {
            this.encryptionType = encryptionType;
        }

        /**
         * Getter method to get value of field password
         *
         * @return String
         */
        public String getPassword() {
            return password;
        }

        /**
         * Setter method to set value of field password
         *
         * @param password wifi password
         */
        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Getter method to get value of field isHidden
         *
         * @return boolean
         */
        public boolean isHidden() {
            return isHidden;
        }

        /**
         * Setter method to set value of field isHidden
         *
         * @param isBoolHidden wifi isBoolHidden
         */
        public void setHidden(boolean isBoolHidden) {
            this.isHidden = isBoolHidden;
        }

        /**
         * Getter method to get value of field identity
         *
         * @return String
         */
        public String getIdentity() {
            return identity;
        }

        /**
         * Setter method to set value of field identity
         *
         * @param identity EAP identity
         */
        public void setIdentity(String identity) {
            this.identity = identity;
        }

        /**
         * Getter method to get value of field anonymousIdentity
         *
         * @return String
         */
        public String getAnonymousIdentity() {
            return anonymousIdentity;
        }

        /**
         * Setter method to set value of field anonymousIdentity
         *
         * @param anonymousIdentity anonymous identity
         */
        public void setAnonymousIdentity(String anonymousIdentity) {
            this.anonymousIdentity = anonymousIdentity;
        }

        /**
         * Getter method to get value of field eapMethod
         *
         * @return String
         */
        public String getEapMethod() {
            return eapMethod;
        }

        /**
         * Setter method to set value of field eapMethod
         *
         * @param eapMethod Extensible authentication protocol
         */
        public void setEapMethod(String eapMethod) {
            this.eapMethod = eapMethod;
        }

        /**
         * Getter method to get value of field phase2Method
         *
         * @return String
         */
        public String getPhase2Method() {
            return phase2Method;
        }

        /**
         * Setter method to set value of field phase2Method
         *
         * @param phase2Method Phase 2 protocol
         */
        public void setPhase2Method(String phase2Method) {
            this.phase2Method = phase2Method;
        }

        @Override
        public String toString() {
            return "WiFi{" +
                    "ssid='" + ssid + '\'' +
                    ", encryptionType=" + encryptionType +
                    ", password='" + password + '\'' +
                    ", hidden=" + isHidden +
                    ", identity='" + identity + '\'' +
                    ", anonymousIdentity='" + anonymousIdentity + '\'' +
                    ", eapMethod='" + eapMethod + '\'' +
                    ", phase2Method='" + phase2Method + '\'' +
                    '}';
        }

        @Override
        public WiFi clone() {
            try {
                return (WiFi) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "WiFi CloneNotSupportedException" + e.getMessage());
                return new WiFi();
            }
        }
    }

    /**
     * Text information class
     */
    public static class Text implements Cloneable {

        /**
         * Language codes start at 1. An unset languageType defaults to 0, which matches neither
         * constant.
         */
        public static final int CN = 1;
        public static final int EN = 2;

        /**
         * text content
         */
        @SerializedName("text")
        private String text;

        /**
         * Text language format
         */
        @SerializedName("languageType")
        private int languageType;

        public Text() {
        }

        public Text(String text, int languageType) {
            this.text = text;
            this.languageType = languageType;
        }

        /**
         * Getter method to get value of field text
         *
         * @return String
         */
        public String getText() {
            return text;
        }

        /**
         * Setter method to set value of field text
         *
         * @param text Text content
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * Getter method to get value of field languageType
         *
         * @return int
         */
        public int getLanguageType() {
            return languageType;
        }

        /**
         * Setter method to set value of field languageType
         *
         * @param languageType Text language format
         */
        public void setLanguageType(int languageType) {
            this.languageType = languageType;
        }

        @Override
        public String toString() {
            return "Text{" + "text='" + text + '\'' + ", languageType=" + languageType + '}';
        }

        @Override
        public Text clone() {
            try {
                return (Text) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "Text CloneNotSupportedException" + e.getMessage());
                return new Text();
            }
        }
    }

    /**
     * information class of goods
     */
    public static class Product implements Cloneable {

        /**
         * Product ID
         */
        @SerializedName("productId")
        private String productId;

        /**
         * The normalized product ID
         */
        @SerializedName("normalizedProductId")
        private String normalizedProductId;

        /**
         * Constructor method
         */
        public Product() {
        }

        /**
         * Constructor with parameters
         *
         * @param productId           product ID
         * @param normalizedProductId The normalized product ID
         */
        public Product(String productId, String normalizedProductId) {
            this.productId = productId;
            this.normalizedProductId = normalizedProductId;
        }

        /**
         * Getter method to get value of field productId
         *
         * @return String
         */
        public String getProductId() {
            return productId;
        }

        /**
         * Setter method to set value of field productId
         *
         * @param productId product ID
         */
        public void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * Getter method to get value of field normalizedProductId
         *
         * @return String
         */
        public String getNormalizedProductId() {
            return normalizedProductId;
        }

        /**
         * Setter method to set value of field normalizedProductId
         */
        public void setNormalizedProductId(String normalizedProductId) {
            this.normalizedProductId = normalizedProductId;
        }

        @Override
        public String toString() {
            return "Product{"
                + "productId='" + productId + '\''
                + ", normalizedProductId='" + normalizedProductId + '\''
                + '}';
        }

        @Override
        public Product clone() {
            try {
                return (Product) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "Product CloneNotSupportedException" + e.getMessage());
                return new Product();
            }
        }
    }

    /**
     * ISBN information class
     */
    public static class ISBN implements Cloneable {
        /**
         * ISBN code
         */
        @SerializedName("isbn")
        private String isbn;

        /**
         * Constructor method
         */
        public ISBN() {
        }

        /**
         * Constructor method
         *
         * @param strIsbn ISBN code
         */
        public ISBN(String strIsbn) {
            this.isbn = strIsbn;
        }

        /**
         * Getter method to get value of field isbn
         *
         * @return String
         */
        public String getIsbn() {
            return isbn;
        }

        /**
         * Setter method to set value of field isbn
         *
         * @param strIsbn ISBN code
         */
        public void setIsbn(String strIsbn) {
            this.isbn = strIsbn;
        }

        @Override
        public String toString() {
            return "ISBN{" + "isbn='" + isbn + '\'' + '}';
        }

        @Override
        public ISBN clone() {
            try {
                return (ISBN) super.clone();
            } catch (CloneNotSupportedException e) {
                CVLog.e(TAG, "ISBN CloneNotSupportedException" + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Arrays are formatted with Arrays.toString, which prints "null" for a null array. Nested
     * objects use their own toString.
     */
    @Override
    public String toString() {
        return "Barcode{" +
                "mContentTypes=" + Arrays.toString(mContentTypes) +
                ", mPersonName=" + mPersonName +
                ", mPhone=" + mPhone +
                ", mEmailAddress=" + mEmailAddress +
                ", mCalendarDateTime=" + mCalendarDateTime +
                ", mAddress=" + mAddress +
                ", mGeoPoint=" + mGeoPoint +
                ", mUrl=" + mUrl +
                ", mEmail=" + mEmail +
                ", mContactInfo=" + mContactInfo +
                ", mSms=" + mSms +
                ", mCalendarEvent=" + mCalendarEvent +
                ", mWiFi=" + mWiFi +
                ", mText=" + mText +
                ", mProduct=" + mProduct +
                ", mISBN=" + mISBN +
                '}';
    }

    /**
     * Getter method to get value of field contentType
     *
     * @return int[]
     */
    public int[] getContentTypes() {
        // Returns a copy, so a caller editing the result cannot change the stored content types. A
        // null field stays null.
        return mContentTypes == null ? null : mContentTypes.clone();
    }

    /**
     * Setter method to set value of field contentType
     *
     * @param contentType parse the type of barcode content
     */
    public void setContentTypes(int[] contentType) {
        mContentTypes = copyArray(contentType);
    }

    /**
     * Getter method to get value of field personName
     *
     * @return PersonName
     */
    public PersonName getPersonName() {
        // Each getter in this group hands out a clone made by Object.clone, so replacing a field
        // on the returned object leaves the stored one alone. Array and object fields inside the
        // clone still point at the same instances as the stored object.
        return mPersonName == null ? null : mPersonName.clone();
    }

    /**
     * Setter method to set value of field personName
     */
    public void setPersonName(PersonName barcodePersonName) {
        // Stores the caller's instance itself, so later changes the caller makes to that object
        // show up in this barcode. The matching getter copies only on the way out.
        mPersonName = barcodePersonName;
    }

    /**
     * Getter method to get value of field barcode phone
     *
     * @return Phone
     */
    public Phone getPhone() {
        return mPhone == null ? null : mPhone.clone();
    }

    /**
     * Setter method to set value of field barcode phone
     */
    public void setPhone(Phone barcodePhone) {
        mPhone = barcodePhone;
    }

    /**
     * Getter method to get value of field EmailAddress
     *
     * @return EmailAddress
     */
    public EmailAddress getEmailAddress() {
        return mEmailAddress == null ? null : mEmailAddress.clone();
    }

    /**
     * Setter method to set value of field barcode EmailAddress
     */
    public void setEmailAddress(EmailAddress barcodeEmailAddress) {
        mEmailAddress = barcodeEmailAddress;
    }

    /**
     * Getter method to get value of field mCalendarDateTime
     *
     * @return CalendarDateTime
     */
    public CalendarDateTime getCalendarDateTime() {
        return mCalendarDateTime == null ? null : mCalendarDateTime.clone();
    }

    /**
     * Setter method to set value of field barcodeCalendarDateTime
     */
    public void setCalendarDateTime(CalendarDateTime barcodeCalendarDateTime) {
        mCalendarDateTime = barcodeCalendarDateTime;
    }

    /**
     * Getter method to get value of field barcode address
     *
     * @return Address
     */
    public Address getAddress() {
        return mAddress == null ? null : mAddress.clone();
    }

    /**
     * Setter method to set value of field barcode address
     */
    public void setAddress(Address barcodeAddress) {
        mAddress = barcodeAddress;
    }

    /**
     * Getter method to get value of field barcode geoPoint
     *
     * @return GeoPoint
     */
    public GeoPoint getGeoPoint() {
        return mGeoPoint == null ? null : mGeoPoint.clone();
    }

    /**
     * Setter method to set value of field barcode geoPoint
     */
    public void setGeoPoint(GeoPoint barcodeGeoPoint) {
        mGeoPoint = barcodeGeoPoint;
    }

    /**
     * Getter method to get value of field barcode Url
     *
     * @return Url
     */
    public Url getUrl() {
        return mUrl == null ? null : mUrl.clone();
    }

    /**
     * Setter method to set value of field barcode Url
     */
    public void setUrl(Url barcodeUrl) {
        mUrl = barcodeUrl;
    }

    /**
     * Getter method to get value of field barcode Email
     *
     * @return Email
     */
    public Email getEmail() {
        return mEmail == null ? null : mEmail.clone();
    }

    /**
     * Setter method to set value of field barcode Email
     */
    public void setEmail(Email barcodeEmail) {
        mEmail = barcodeEmail;
    }

    /**
     * Getter method to get value of field barcode ContactInfo
     *
     * @return ContactInfo
     */
    public ContactInfo getContactInfo() {
        return mContactInfo == null ? null : mContactInfo.clone();
    }

    /**
     * Setter method to set value of field barcode ContactInfo
     */
    public void setContactInfo(ContactInfo barcodeContactInfo) {
        mContactInfo = barcodeContactInfo;
    }

    /**
     * Getter method to get value of field barcode Sms
     *
     * @return Sms
     */
    public Sms getSms() {
        return mSms == null ? null : mSms.clone();
    }

    /**
     * Setter method to set value of field barcode Sms
     */
    public void setSms(Sms barcodeSms) {
        mSms = barcodeSms;
    }

    /**
     * Getter method to get value of field barcode CalendarEvent
     *
     * @return CalendarEvent
     */
    public CalendarEvent getCalendarEvent() {
        return mCalendarEvent == null ? null : mCalendarEvent.clone();
    }

    /**
     * Setter method to set value of field barcode CalendarEvent
     */
    public void setCalendarEvent(CalendarEvent barcodeCalendarEvent) {
        mCalendarEvent = barcodeCalendarEvent;
    }

    /**
     * Getter method to get value of field barcode wifi
     *
     * @return wifi
     */
    public WiFi getWiFi() {
        return mWiFi == null ? null : mWiFi.clone();
    }

    /**
     * Setter method to set value of field barcode wifi
     */
    public void setWiFi(WiFi barcodeWiFi) {
        mWiFi = barcodeWiFi;
    }

    /**
     * Getter method to get value of field barcode text
     *
     * @return text
     */
    public Text getText() {
        return mText == null ? null : mText.clone();
    }

    /**
     * Setter method to set value of field barcode text
     */
    public void setText(Text barcodeText) {
        mText = barcodeText;
    }

    /**
     * Getter method to get value of field barcode product
     *
     * @return product
     */
    public Product getProduct() {
        return mProduct == null ? null : mProduct.clone();
    }

    /**
     * Setter method to set value of field barcode product
     */
    public void setProduct(Barcode.Product barcodeProduct) {
        mProduct = barcodeProduct;
    }

    /**
     * Getter method to get value of field barcode ISBN
     *
     * @return ISBN
     */
    public ISBN getIsbn() {
        return mISBN == null ? null : mISBN.clone();
    }

    /**
     * Setter method to set value of field barcode ISBN
     */
    public void setIsbn(ISBN barcodeISBN) {
        mISBN = barcodeISBN;
    }
}
