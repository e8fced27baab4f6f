/*
 * The example: plays the desktop framework's part and starts everything. It starts the EMS server
 * stand-in, stores the files named on the command line as one media, and shows one document with
 * two file lists and the host's buttons Commit, Close, Sign and Verify.
 */
package example;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import so.ems.EMSResourceInfo;
import so.ems.MultimediaInfo;
import so.ems.client.facet.DefaultPropertyColumn;
import so.ems.client.facet.DefaultPropertyModel;
import so.ems.client.facet.PropertyColumnWithVisualFacet;
import so.ems.client.facet.VisualFacetBuilder;
import so.ems.client.facet.VisualFacetEMS;
import so.ems.client.facet.property.convertor.StringConvertor;
import so.ems.client.notary.plugin.EMSNotaryPlugin;
import so.ems.convertor.EMSTypeConvertor;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualPage;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.notary.NotaryListener;
import so.kernel.core.notary.SignatureService;
import so.kernel.core.notary.plugin.PluginParameterSpec;
import so.kernel.core.notary.plugin.PluginPartialInfo;
import so.kernel.core.persistence.AfterVDDesktopLoading;
import so.swing.filelist.KFileFilter;
import so.swing.filelist.KFileList;
import so.util.Context;

public class EMSExample {

    private static final EMSTypeConvertor CONVERTOR = new EMSTypeConvertor();
    private static final String PLUGIN_VERSION = "0.1";

    final JFrame frame = new JFrame("EMS example");
    final Document document = new Document("Attachments");
    final VisualDocument visualDocument = new VisualDocument(document);
    final VisualPage page = new VisualPage(visualDocument);
    final Data files;
    final Data otherFiles = new Data("otherFiles", "Attachments.otherFiles", null);
    final KFileList list = new KFileList();
    final KFileList otherList = new KFileList();
    final VisualFacetEMS facet;
    final VisualFacetEMS otherFacet;
    private final EMSNotaryPlugin plugin = new EMSNotaryPlugin();

    /**
     * Builds the window over a stored media, as the host builds a document's page.
     */
    EMSExample(EMSServerStandIn server, Number mediaId) {
        DesktopMain.start(frame, System.getProperty("user.name"), server);
        files = new Data("files", "Attachments.files", mediaId);
        Context ctx = Context.getThreadContext();
        ctx.set(VisualPage.class, page);
        try {
            facet = new VisualFacetEMS(page, files, list, CONVERTOR, null, false, false);
            DefaultPropertyModel properties = new DefaultPropertyModel();
            properties.addFileNameColumn();
            properties.addProgressColumn();
            properties.addColumn(new DefaultPropertyColumn("note", "Note", new IntlObj("EMS", "Note"),
                    StringConvertor.getInstance()));
            properties.addColumn(new PropertyColumnWithVisualFacet("remark", "Remark", new IntlObj("EMS", "Remark"),
                    StringConvertor.getInstance(), new TextFieldBuilder()));
            otherFacet = new VisualFacetEMS(page, otherFiles, otherList, CONVERTOR,
                    new KFileFilter(100L * 1024 * 1024), false, true, properties);
        } finally {
            ctx.set(VisualPage.class, null);
        }
        JPanel lists = new JPanel(new GridLayout(2, 1));
        list.setBorder(BorderFactory.createTitledBorder("Files"));
        otherList.setBorder(BorderFactory.createTitledBorder("Other files (uploaded when added)"));
        lists.add(list);
        lists.add(otherList);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ActionListener hostActions = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                if ("Commit".equals(command)) {
                    commit();
                } else if ("Close".equals(command)) {
                    close();
                } else if ("Sign".equals(command)) {
                    sign();
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            verify();
                        }
                    }, "Verify").start();
                }
            }
        };
        for (String command : new String[]{"Commit", "Close", "Sign", "Verify"}) {
            JButton button = new JButton(command);
            button.addActionListener(hostActions);
            buttons.add(button);
        }
        frame.add(lists, BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.pack();
    }

    public static void main(String[] args) throws Exception {
        String folder = System.getProperty("ems.folder");
        File dir = folder != null ? new File(folder) : Files.createTempDirectory("ems-server").toFile();
        dir.mkdirs();
        final EMSServerStandIn server = new EMSServerStandIn(dir);
        List<File> stored = new ArrayList<File>();
        for (String arg : args) {
            stored.add(new File(arg));
        }
        final Number mediaId = server.store(stored, System.getProperty("user.name"));
        System.out.println("EMS server stand-in in " + dir + ", media " + mediaId);
        SwingUtilities.invokeAndWait(new Runnable() {

            @Override
            public void run() {
                new EMSExample(server, mediaId).frame.setVisible(true);
            }
        });
    }

    /**
     * The host's commit: the facets write their Data, the document's rules run, and a committed
     * document's facets are disabled.
     */
    boolean commit() {
        if (!visualDocument.getFinalActionGroup().isEnabled()) {
            return false;
        }
        page.updateData();
        if (!document.commit()) {
            System.out.println("Commit refused");
            return false;
        }
        facet.setEnabled(false);
        otherFacet.setEnabled(false);
        System.out.println("Committed: files = " + describe(files.getContent())
                + ", otherFiles = " + describe(otherFiles.getContent()));
        return true;
    }

    /**
     * The host's close: the document's rules run, then the facets are uninstalled.
     */
    boolean close() {
        if (!visualDocument.getFinalActionGroup().isEnabled() || !document.close()) {
            return false;
        }
        facet.uninstallFacet();
        otherFacet.uninstallFacet();
        frame.dispose();
        return true;
    }

    /**
     * Prints what the notary would sign of each field.
     */
    void sign() {
        PluginParameterSpec spec = plugin.getPluginParameterBuilder().build();
        Context ctx = Context.getThreadContext();
        ctx.set("Sign:ProcessType", SignatureService.ProcessType.SIGN);
        ctx.set(VisualDocument.class, visualDocument);
        try {
            for (Data data : new Data[]{files, otherFiles}) {
                Object content = data.getContent();
                if (plugin.isPartial(data, content, spec)) {
                    PluginPartialInfo info = plugin.getPartialInfo(PLUGIN_VERSION, data, content, spec);
                    System.out.println("Signed content of " + data.getName() + ":\n"
                            + plugin.getDataContent(info, PLUGIN_VERSION, content, spec));
                }
            }
        } catch (Exception ex) {
            System.out.println("Sign failed: " + ex);
        } finally {
            ctx.set("Sign:ProcessType", null);
            ctx.set(VisualDocument.class, null);
        }
    }

    /**
     * Verifies each field as the document was opened: encodes its partial info, decodes it as the
     * host does when it loads a signed document, and verifies the files against the server.
     */
    void verify() {
        PluginParameterSpec spec = plugin.getPluginParameterBuilder().build();
        Context ctx = Context.getThreadContext();
        ctx.set("Sign:ProcessType", SignatureService.ProcessType.VERIFY);
        ctx.set(VisualDocument.class, visualDocument);
        try {
            for (Data data : new Data[]{files, otherFiles}) {
                Object content = data.getOriginalContent();
                if (!plugin.isPartial(data, content, spec)) {
                    continue;
                }
                byte[] encoded = plugin.getPartialInfo(PLUGIN_VERSION, data, content, spec).getEncoded();
                System.out.println("Encoded partial info of " + data.getName() + ": "
                        + Base64.getEncoder().encodeToString(encoded));
                AfterVDDesktopLoading loading = new AfterVDDesktopLoading();
                ctx.set(AfterVDDesktopLoading.class, loading);
                PluginPartialInfo info = plugin.decodePartialInfo(encoded);
                loading.run();
                System.out.println("Decoded state: " + info.getState());
                info.addNotaryListener(new NotaryListener() {

                    @Override
                    public void stateChanged(PluginPartialInfo source, PluginPartialInfo.State state) {
                        System.out.println("State changed: " + state);
                    }
                });
                boolean done = plugin.startExternalVerify(Collections.singletonList(info)).get();
                System.out.println("External verify: " + done + ", state " + info.getState());
            }
        } catch (Exception ex) {
            System.out.println("Verify failed: " + ex);
        } finally {
            ctx.set("Sign:ProcessType", null);
            ctx.set(VisualDocument.class, null);
            ctx.set(AfterVDDesktopLoading.class, null);
        }
    }

    private static String describe(Object content) {
        if (!(content instanceof MultimediaInfo)) {
            return String.valueOf(content);
        }
        MultimediaInfo info = (MultimediaInfo) content;
        StringBuilder sb = new StringBuilder("media " + info.getMediaId() + " [");
        for (Iterator<EMSResourceInfo> it = info.getResources(); it.hasNext();) {
            EMSResourceInfo resource = it.next();
            sb.append(resource.getName()).append(' ').append(resource.getProperties());
            sb.append(it.hasNext() ? ", " : "");
        }
        return sb.append(']').toString();
    }

    /**
     * The Remark column's editor: a text field facet.
     */
    private static class TextFieldBuilder implements VisualFacetBuilder<JTextField> {

        @Override
        public JTextField makeComponent() {
            return new JTextField();
        }

        @Override
        public AbstractVisualFacet<JTextField> makeFacet(Data data, JTextField component) {
            return new AbstractVisualFacet<JTextField>(data, component) {

                @Override
                protected void updateComponent(Object value) {
                    component.setText(value == null ? "" : value.toString());
                }

                @Override
                protected void updateData() {
                    data.tryToSetContent(component.getText());
                }
            };
        }
    }
}
