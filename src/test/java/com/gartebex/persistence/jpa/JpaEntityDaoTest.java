/*
 * Stores two Note rows through the EntityManager of an EntityManagerHelper built for persistence
 * unit "notes", then reads them back through a JpaEntityDao by id, by JPQL and by native SQL.
 */
package com.gartebex.persistence.jpa;

import static org.junit.Assert.assertEquals;

import com.gartebex.jpa.EntityManagerHelper;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Table;

import org.junit.Test;

/** JPA: JpaEntityDao over an EntityManagerHelper (Hibernate over HSQLDB). */
public class JpaEntityDaoTest {

	/**
	 * The entity name Note is what the JPQL query uses, and the table name NOTE is what the native
	 * SQL uses.
	 */
	@Entity(name = "Note")
	@Table(name = "NOTE")
	public static class Note {
		@Id
		public Integer id;
		public String body;

		/**
		 * No-argument constructor so JPA can create instances when loading rows.
		 */
		public Note() {
		}

		public Note(Integer id, String body) {
			this.id = id;
			this.body = body;
		}
	}

	@Test
	public void findsByIdJpqlAndNativeQuery() {
		EntityManagerHelper helper = new EntityManagerHelper("notes");
		try {
			// An empty anonymous subclass of JpaEntityDao, given the helper's EntityManager.
			JpaEntityDao dao = new JpaEntityDao() {
			};
			dao.setEntityManager(helper.getEntityManager());
			EntityManager entityManager = helper.getEntityManager();
			entityManager.getTransaction().begin();
			entityManager.persist(new Note(1, "first"));
			entityManager.persist(new Note(2, "second"));
			// Flushes through the DAO inside the open transaction, before commit.
			dao.flush();
			entityManager.getTransaction().commit();
			// Clearing detaches the persisted notes, so the finds below load from the database
			// instead of returning the same objects.
			entityManager.clear();

			assertEquals("first", ((Note) dao.find(1, Note.class)).body);
			assertEquals(2, dao.findByQuery("select n from Note n").size());
			List<?> found = dao.findByNativeSQLQuery("SELECT * FROM NOTE WHERE BODY = 'second'", Note.class);
			assertEquals(Integer.valueOf(2), ((Note) found.get(0)).id);
		} finally {
			// In finally, so the helper is shut down even when an assertion fails.
			helper.shutDown();
		}
	}
}
