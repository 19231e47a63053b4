package com.welteno.audio.editor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectDaoTest {

    @Test
    public void outputsAreStoredListedNewestFirstUpdatedAndDeleted() {
        ProjectDao dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).projectDao();
        AudioProject older = new AudioProject("a.mp3", "/x/a.mp3", 1000, "MP3", 10);
        older.setUpdatedAt(1);
        AudioProject newer = new AudioProject("b.wav", "/x/b.wav", 2000, "WAV", 20);
        newer.setUpdatedAt(2);
        long olderId = dao.insert(older);
        long newerId = dao.insert(newer);
        assertTrue(olderId > 0 && newerId > olderId);

        List<AudioProject> all = dao.getAll();
        assertEquals(2, all.size());
        assertEquals("b.wav", all.get(0).getName());

        AudioProject renamed = dao.getById((int) olderId);
        renamed.setName("c.mp3");
        renamed.setUpdatedAt(3);
        dao.update(renamed);
        assertEquals("c.mp3", dao.getAll().get(0).getName());

        dao.delete(renamed);
        dao.deleteById((int) newerId);
        assertTrue(dao.getAll().isEmpty());
        assertNull(dao.getById((int) olderId));
    }
}
