package app.wifi.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zenrotro.nfcfortasker.R;

/**
 * Form for picking a Uri scheme
 */
public class UrlFormFragment extends FormFragment {

    private Spinner spinner;

    @Override
    public boolean hasValue() {
        // The value comes from the spinner alone, so no input is required and the form always
        // counts as complete.
        return true;
    }

    @Override
    public String toUri(){
        return ((UrlScheme)spinner.getSelectedItem()).getScheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.form_url_fragment, container, false);
        spinner = root.findViewById(R.id.spinnerUrl);
        // ArrayAdapter shows each item's toString, which the enum overrides to return its label.
        ArrayAdapter<UrlScheme> typeAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                UrlScheme.values());
        typeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(typeAdapter);
        return root;
    }

    /**
     * Each constant pairs the prefix that toUri returns with the label shown in the spinner.
     */
    private enum UrlScheme {
        HTTP            ("http://" ,"Http"),
        HTTPS           ("https://", "Https"),
        FTP             ("ftp://",    "Ftp"),
        FTPS            ("ftps://",   "Ftps"),
        SFTP            ("sftp://",   "Sftp"),
        SMB             ("smb://",    "Smb"),
        NFS             ("nfs://",    "Nfs"),
        DAV             ("dav://",    "Dav"),
        NEWS            ("news://",   "News"),
        TELNET          ("telnet://", "Telnet"),
        IMAP            ("imap://",   "Imap"),
        RTSP            ("rtsp://",   "Rtsp"),
        URN             ("urn://",    "Urn"),
        POP             ("pop://",    "Pop"),
        SIP             ("sip://",    "Sip"),
        SIPS            ("sips://",   "Sips"),
        TFTP            ("tftp://",   "Tftp"),
        BTSPP           ("btspp://",  "Btspp"),
        BTL2CAP         ("btl2cap://", "Btl2cap"),
        BTGOEP          ("btgoep://",  "Btgoep"),
        TCPOBEX         ("tcpobex://", "Tcpobex"),
        IRDAOBEX        ("irdaobex://", "Irdaobex"),
        FILE            ("file://",    "File");

        private final String scheme;
        private final String label;

        UrlScheme(String scheme, String label) {
            this.scheme = scheme;
            this.label = label;
        }

        public String getScheme(){
            return scheme;
        }

        /**
         * Returns the label rather than the constant name, so the spinner shows "Https" and not
         * "HTTPS".
         */
        @Override
        public String toString(){
            return label;
        }
    }
}
